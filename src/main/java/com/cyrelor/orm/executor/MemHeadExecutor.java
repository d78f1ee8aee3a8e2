package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.MemHead;

/**
 * Executor of the segment MemHead (MemHead rows); served by the generic criteria executor.
 */
public interface MemHeadExecutor extends Listable<MemHead, SegmentValueCriteria>
{
    MemHead getWithCriteria(SegmentValueCriteria criteria);
}
