package com.cyrelor.hub.task.orm.executor;

import madison.mpi.EntXtsk;

/**
 * Query result: an entity task with its MemHead and the member's current entity.
 */
public class CompositeEntXtsk extends BaseCompositeTsk<EntXtsk> {

    private long curEntRecno;

    public long getCurEntRecno() {
        return curEntRecno;
    }
}
