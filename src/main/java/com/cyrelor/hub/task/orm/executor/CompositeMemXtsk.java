package com.cyrelor.hub.task.orm.executor;

import madison.mpi.MemXtsk;

/**
 * Query result: a member task with its MemHead.
 */
public class CompositeMemXtsk extends BaseCompositeTsk<MemXtsk> {
}
