package com.cyrelor.hub.task.orm.executor;

import java.util.List;

/**
 * Queries of the TSKSEARCH interaction; maxResults of 0 or less means no limit.
 */
public interface IxnTskSearchLogicExecutor {

    List<CompositeMemXtsk> getMemXtsks(CommonTaskCriteria criteria, int maxResults);

    List<CompositeIdtXtsk> getIdtXtsks(CommonTaskCriteria criteria, int maxResults);

    List<CompositeEntXtsk> getEntXtsks(CommonTaskCriteria criteria, String entType, int entTypeno, int maxResults);
}
