/*
 * Runs each engine logic through a boundary delegate and uses a per-thread depth counter to choose
 * the transaction. The outermost call on a thread gets a new transaction, and calls nested inside
 * it on the same thread join the existing one.
 */
package com.cyrelor.hub.engine.impl;

import com.cyrelor.hub.engine.executor.EngineLogicBoundaryDelegate;
import com.cyrelor.hub.engine.executor.EngineLogicExecutor;
import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executes an EngineLogic in a new transaction, or in the existing transaction when
 * the call is nested within another execution on the same thread.
 */
public class TransactionAwareEngineLogicExecutorImpl
        implements EngineLogicExecutor
{
    public static final String copyright = "Licensed Materials -- Property of Example Corp\n" +
        "(c) Copyright Example Corp. 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Example Corp.";

    private EngineLogicBoundaryDelegate engineLogicBoundaryDelegate;
    /**
     * Holds the current nesting depth for each thread, and null when the thread has no execution
     * in progress.
     */
    private ThreadLocal<AtomicInteger> recursionTracker = new ThreadLocal<AtomicInteger>();

    public TransactionAwareEngineLogicExecutorImpl()
    {
    }

    @Override
    public void execute(EngineLogic engineLogic, EngineLogicIxnSvc engineLogicIxnSvc)
            throws Throwable
    {
        AtomicInteger recursionCounter = null;
        try {
            recursionCounter = recursionTracker.get();
            
            if (recursionCounter == null) {
                recursionCounter = new AtomicInteger(0);
                recursionTracker.set(recursionCounter);
            }
            
            // For example, an outer call raises the depth to 1 and gets a new transaction; a logic
            // it runs that calls execute again raises it to 2 and joins the existing one.
            if (recursionCounter.incrementAndGet() > 1) {
                engineLogicBoundaryDelegate.executeInExistingTransaction(
                        engineLogic,
                        engineLogicIxnSvc);
            } else {
                engineLogicBoundaryDelegate.executeInNewTransaction(
                        engineLogic,
                        engineLogicIxnSvc);
            }
        } finally {
            // Decremented in finally, so a throwing delegate still unwinds the depth. When the
            // outermost call returns, the depth is 0 and the counter is removed, leaving the
            // thread with no value.
            if (recursionCounter.decrementAndGet() <= 0) {
                recursionTracker.set(null);
            }
        }
    }

    /**
     * Sets the engineLogicBoundaryDelegate.
     *
     * @param engineLogicBoundaryDelegate the engineLogicBoundaryDelegate to set
     */
    public void setEngineLogicBoundaryDelegate(EngineLogicBoundaryDelegate engineLogicBoundaryDelegate)
    {
        this.engineLogicBoundaryDelegate = engineLogicBoundaryDelegate;
    }
}
