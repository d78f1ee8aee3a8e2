package com.cyrelor.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

import madison.mpi.EntLink;

/**
 * Executor of the segment EntLink (EntLink rows); served by the generic criteria executor.
 */
public interface EntLinkExecutor
{
    List<EntLink> list(String entType, SegmentValueCriteria criteria);

    int countWithCriteria(String entType, SegmentValueCriteria criteria);
}
