package com.cyrelor.hub.task.orm.executor;

import madison.mpi.MemHead;

/**
 * Query result: a task row together with the MemHead of its member.
 *
 * @param <T> task row type (MemXtsk, IdtXtsk or EntXtsk)
 */
public class BaseCompositeTsk<T> {

    private MemHead memHead;
    private T task;

    public MemHead getMemHead() {
        return memHead;
    }

    public T getTask() {
        return task;
    }
}
