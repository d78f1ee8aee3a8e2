package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.SysProp;

/**
 * Executor of the segment SysProp (SysProp rows); served by the generic criteria executor.
 */
public interface SysPropExecutor extends Listable<SysProp, SegmentValueCriteria>
{
    int create(SysProp row);

    int update(SysProp row);
}
