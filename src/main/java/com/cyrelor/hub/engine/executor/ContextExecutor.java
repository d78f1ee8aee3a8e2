package com.cyrelor.hub.engine.executor;

import madison.mpi.Context;

/**
 * Work done with a context of a throwaway engine.
 */
public interface ContextExecutor<T> {

    T execute(Context context) throws Exception;
}
