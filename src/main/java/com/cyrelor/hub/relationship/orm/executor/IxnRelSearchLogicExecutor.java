package com.cyrelor.hub.relationship.orm.executor;

import java.util.List;

import madison.mpi.RelLink;

/**
 * Queries of the RELSEARCH interaction.
 */
public interface IxnRelSearchLogicExecutor {

    /**
     * RelLinks of the type whose left ("L"), right ("R") or either ("B") end is in entRecnos.
     */
    List<RelLink> getRelLinks(int relTypeno, String dirType, List<Long> entRecnos);
}
