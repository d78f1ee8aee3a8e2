package com.cyrelor.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.UsrHead;

/**
 * Executor of the segment UsrHead (UsrHead rows); served by the generic criteria executor.
 */
public interface UsrHeadExecutor
{
    UsrHead getWithCriteria(SegmentValueCriteria criteria);

    int create(UsrHead row);

    int update(UsrHead row);
}
