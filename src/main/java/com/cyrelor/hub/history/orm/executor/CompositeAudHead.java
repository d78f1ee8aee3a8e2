package com.cyrelor.hub.history.orm.executor;

import madison.mpi.AudHead;
import madison.mpi.EntXeia;

/**
 * Result row of {@link IxnAudSearchHistLogicExecutor#getEntXeiasForMemRecnos}: an entity link with the audit that made it.
 */
public class CompositeAudHead {

    private EntXeia entXeia;
    private AudHead audHead;

    public EntXeia getEntXeia() {
        return entXeia;
    }

    public AudHead getAudHead() {
        return audHead;
    }
}
