package com.cyrelor.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

import madison.mpi.RelAttrBean;

/**
 * Executor of the segment RelAttr (RelAttrBean rows); served by the generic criteria executor.
 */
public interface RelAttrExecutor
{
    List<RelAttrBean> list(String segCode, SegmentValueCriteria criteria);

    int create(String segCode, RelAttrBean row);

    int update(String segCode, RelAttrBean row);

    int delete(String segCode, RelAttrBean row);
}
