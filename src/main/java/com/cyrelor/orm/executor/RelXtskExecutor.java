package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.RelXtsk;

/**
 * Executor of the segment RelXtsk (RelXtsk rows); served by the generic criteria executor.
 */
public interface RelXtskExecutor extends Listable<RelXtsk, SegmentValueCriteria>
{
    int create(RelXtsk row);

    int update(RelXtsk row);

    int deleteWithCriteria(SegmentValueCriteria criteria);

    boolean existsWithCriteria(SegmentValueCriteria criteria);
}
