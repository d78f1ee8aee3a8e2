package com.cyrelor.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

import madison.mpi.EntOque;

/**
 * Executor of the segment EntOque (EntOque rows); served by the generic criteria executor.
 */
public interface EntOqueExecutor
{
    List<EntOque> list(String entType, SegmentValueCriteria criteria);

    boolean exists(String entType, EntOque key);

    int create(String entType, EntOque row);

    int update(String entType, EntOque row);

    int delete(String entType, EntOque row);
}
