package com.cyrelor.hub.engine;

import com.cyrelor.hub.engine.executor.ContextExecutor;
import com.cyrelor.hub.engine.executor.EngineExecutor;
import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.ibm.mdm.mds.lifecycle.Lifecycle;

/**
 * The hub-wide engine manager: native hub set-up, engine factory and registry of interaction
 * logics.
 */
public interface EngineManager extends Lifecycle {

    /** Refreshes the native environment, the persistence factory and the metadata cache. */
    void refresh();

    Engine createEngine(int contextPoolSize, boolean isCallout, String engineName);

    /** Runs the executor with the admin user context of a throwaway engine. */
    <T> T execute(ContextExecutor<T> executor) throws Exception;

    /** Runs the executor with a throwaway engine. */
    <T> T execute(EngineExecutor<T> executor) throws Exception;

    /** Returns the logic that serves the interaction, or null if none is registered in time. */
    EngineLogic getEngineLogic(EngineLogicIxnSvc ixnSvc);
}
