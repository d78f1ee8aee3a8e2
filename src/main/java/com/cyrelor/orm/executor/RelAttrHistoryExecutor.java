package com.cyrelor.orm.executor;

import com.cyrelor.hub.history.RelAttrBeanHistory;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

import madison.mpi.RelAttrBean;

/**
 * Executor of the history of segment RelAttr (RelAttrBeanHistory rows); served by the generic criteria executor.
 */
public interface RelAttrHistoryExecutor
{
    List<RelAttrBeanHistory> list(String segCode, SegmentValueCriteria criteria);

    int historizeUpdate(String segCode, RelAttrBean row, long audRecno);

    int historizeDelete(String segCode, RelAttrBean row, long audRecno);
}
