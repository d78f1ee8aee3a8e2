package com.cyrelor.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

import madison.mpi.MemAttrRow;

/**
 * Executor of the segment MemAttr (MemAttrRow rows); served by the generic criteria executor.
 */
public interface MemAttrExecutor
{
    List<MemAttrRow> list(String segCode, SegmentValueCriteria criteria);
}
