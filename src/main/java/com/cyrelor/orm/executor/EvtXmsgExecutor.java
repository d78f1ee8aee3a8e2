package com.cyrelor.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

import madison.mpi.EvtXmsg;

/**
 * Executor of the segment EvtXmsg (EvtXmsg rows); served by the generic criteria executor.
 */
public interface EvtXmsgExecutor
{
    boolean exists(String entType, EvtXmsg key);

    int create(String entType, EvtXmsg row);

    List<EvtXmsg> list(String entType, SegmentValueCriteria criteria);
}
