package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.Tag;

/**
 * Executor of the segment Tag (Tag rows); served by the generic criteria executor.
 */
public interface TagExecutor extends Listable<Tag, SegmentValueCriteria>
{
    int create(Tag row);

    int update(Tag row);

    int deleteWithCriteria(SegmentValueCriteria criteria);
}
