package com.cyrelor.hub.task.orm.executor;

import madison.mpi.IdtXtsk;

/**
 * Query result: an identity task with its MemHead and the number of rows of its tskRecno.
 */
public class CompositeIdtXtsk extends BaseCompositeTsk<IdtXtsk> {

    private Long tskRecnoCount;

    public Long getTskRecnoCount() {
        return tskRecnoCount;
    }
}
