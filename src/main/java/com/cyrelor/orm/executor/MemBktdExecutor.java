package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.MemBktd;

/**
 * Executor of the segment MemBktd (MemBktd rows); served by the generic criteria executor.
 */
public interface MemBktdExecutor extends Listable<MemBktd, SegmentValueCriteria>
{
}
