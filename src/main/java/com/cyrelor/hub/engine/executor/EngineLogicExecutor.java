package com.cyrelor.hub.engine.executor;

import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

/**
 * Runs an interaction logic inside a transaction.
 */
public interface EngineLogicExecutor {

    void execute(EngineLogic engineLogic, EngineLogicIxnSvc engineLogicIxnSvc) throws Throwable;
}
