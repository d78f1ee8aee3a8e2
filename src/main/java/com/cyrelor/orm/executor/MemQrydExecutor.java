package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.MemQryd;

/**
 * Executor of the segment MemQryd (MemQryd rows); served by the generic criteria executor.
 */
public interface MemQrydExecutor extends Listable<MemQryd, SegmentValueCriteria>
{
}
