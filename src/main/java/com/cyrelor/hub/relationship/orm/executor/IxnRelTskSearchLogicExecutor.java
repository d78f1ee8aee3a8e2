package com.cyrelor.hub.relationship.orm.executor;

import java.util.List;

import madison.mpi.RelXtsk;
import madison.mpi.RelXtskCriteria;

/**
 * Queries of the RELTSKSEARCH interaction.
 */
public interface IxnRelTskSearchLogicExecutor {

    /**
     * RelXtsk rows matching the criteria: entity tasks of entTskTypenos (entity type entType) and
     * member tasks of memTskTypenos; both lists are null when the criteria has no key.
     */
    List<RelXtsk> getRelXtsks(RelXtskCriteria criteria, List<Integer> entTskTypenos, String entType,
            List<Integer> memTskTypenos);
}
