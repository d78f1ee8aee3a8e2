package com.cyrelor.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.GrpHead;

/**
 * Executor of the segment GrpHead (GrpHead rows); served by the generic criteria executor.
 */
public interface GrpHeadExecutor
{
    GrpHead getWithCriteria(SegmentValueCriteria criteria);
}
