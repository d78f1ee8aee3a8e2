/*
 * Counts tasks and tags per tag type for member, identity or entity tasks matching a common task
 * criteria. The entity variants also take the entity type.
 */
package com.cyrelor.hub.task.orm.executor;

import java.util.List;

/**
 * Queries of the TSKSEARCHCOUNT interaction. The task counts return one row.
 */
public interface IxnTskSearchCountLogicExecutor {

    List<Long> getMemXtskCounts(CommonTaskCriteria criteria);

    List<Long> getIdtXtskCounts(CommonTaskCriteria criteria);

    List<Long> getEntXtskCounts(CommonTaskCriteria criteria, String entType, int entTypeno);

    /**
     * Each returned row pairs a tag type number with its tag count.
     */
    List<CompositeTagCount> getTagCountsWithMemXtsk(CommonTaskCriteria criteria);

    List<CompositeTagCount> getTagCountsWithIdtXtsk(CommonTaskCriteria criteria);

    List<CompositeTagCount> getTagCountsWithEntXtsk(CommonTaskCriteria criteria, String entType, int entTypeno);
}
