package com.cyrelor.hub.engine.executor;

import com.cyrelor.hub.engine.Engine;

/**
 * Work done with a throwaway engine.
 */
public interface EngineExecutor<T> {

    T execute(Engine engine) throws Exception;
}
