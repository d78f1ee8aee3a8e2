package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.AudHead;

/**
 * Executor of the segment AudHead (AudHead rows); served by the generic criteria executor.
 */
public interface AudHeadExecutor extends Listable<AudHead, SegmentValueCriteria>
{
    AudHead get(AudHead key);

    int create(AudHead row);
}
