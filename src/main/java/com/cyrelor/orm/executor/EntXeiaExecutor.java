package com.cyrelor.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

import madison.mpi.EntXeia;

/**
 * Executor of the segment EntXeia (EntXeia rows); served by the generic criteria executor.
 */
public interface EntXeiaExecutor
{
    List<EntXeia> list(String entType, SegmentValueCriteria criteria);
}
