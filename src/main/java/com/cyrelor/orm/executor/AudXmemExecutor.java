package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.AudXmem;

/**
 * Executor of the segment AudXmem (AudXmem rows); served by the generic criteria executor.
 */
public interface AudXmemExecutor extends Listable<AudXmem, SegmentValueCriteria>
{
}
