package com.cyrelor.orm.executor;

import com.cyrelor.hub.history.MemAttrRowHistory;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

/**
 * Executor of the history of segment MemAttr (MemAttrRowHistory rows); served by the generic criteria executor.
 */
public interface MemAttrHistoryExecutor
{
    List<MemAttrRowHistory> list(String segCode, SegmentValueCriteria criteria);
}
