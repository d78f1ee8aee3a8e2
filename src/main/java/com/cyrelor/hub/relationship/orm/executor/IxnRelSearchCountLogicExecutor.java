package com.cyrelor.hub.relationship.orm.executor;

import java.util.List;

/**
 * Queries of the RELSEARCHCOUNT interaction.
 */
public interface IxnRelSearchCountLogicExecutor {

    /** Link counts of the type grouped by left entity, for left entities in entRecnos. */
    List<CompositeRelLinkCount> getCountForLeftEntRecno(int relTypeno, List<Long> entRecnos);

    /** Link counts of the type grouped by right entity, for right entities in entRecnos. */
    List<CompositeRelLinkCount> getCountForRightEntRecno(int relTypeno, List<Long> entRecnos);
}
