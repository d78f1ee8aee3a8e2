package com.cyrelor.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

import madison.mpi.EntIque;

/**
 * Executor of the segment EntIque (EntIque rows); served by the generic criteria executor.
 */
public interface EntIqueExecutor
{
    List<EntIque> list(String entType, SegmentValueCriteria criteria);

    int update(String entType, EntIque row);

    int delete(String entType, EntIque row);
}
