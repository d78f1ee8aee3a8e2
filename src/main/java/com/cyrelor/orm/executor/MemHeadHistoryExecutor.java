package com.cyrelor.orm.executor;

import com.cyrelor.hub.history.MemHeadHistory;
import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

/**
 * Executor of the history of segment MemHead (MemHeadHistory rows); served by the generic criteria executor.
 */
public interface MemHeadHistoryExecutor extends Listable<MemHeadHistory, SegmentValueCriteria>
{
}
