package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.RelLink;

/**
 * Executor of the segment RelLink (RelLink rows); served by the generic criteria executor.
 */
public interface RelLinkExecutor extends Listable<RelLink, SegmentValueCriteria>
{
    RelLink get(RelLink key);

    RelLink getWithCriteria(SegmentValueCriteria criteria);

    int create(RelLink row);

    int update(RelLink row);

    int deleteWithCriteria(SegmentValueCriteria criteria);
}
