package com.cyrelor.orm.executor;

import com.cyrelor.hub.history.RelLinkHistory;
import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.RelLink;

/**
 * Executor of the history of segment RelLink (RelLinkHistory rows); served by the generic criteria executor.
 */
public interface RelLinkHistoryExecutor extends Listable<RelLinkHistory, SegmentValueCriteria>
{
    int historizeUpdate(RelLink row, long audRecno);

    int historizeDelete(RelLink row, long audRecno);
}
