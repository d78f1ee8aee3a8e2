package com.cyrelor.hub.engine.executor;

import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

/**
 * Runs an EngineLogic inside a transaction boundary.
 */
public interface EngineLogicBoundaryDelegate
{
    /**
     * Runs the logic in a new transaction: committed when it succeeds, rolled back when it fails.
     * @param engineLogic logic
     * @param engineLogicIxnSvc interaction
     * @throws Throwable the logic's failure, or a persistence exception
     */
    void executeInNewTransaction(EngineLogic engineLogic, EngineLogicIxnSvc engineLogicIxnSvc) throws Throwable;

    /**
     * Runs the logic in the transaction already open on this thread.
     * @param engineLogic logic
     * @param engineLogicIxnSvc interaction
     * @throws Throwable the logic's failure, or a persistence exception
     */
    void executeInExistingTransaction(EngineLogic engineLogic, EngineLogicIxnSvc engineLogicIxnSvc) throws Throwable;
}
