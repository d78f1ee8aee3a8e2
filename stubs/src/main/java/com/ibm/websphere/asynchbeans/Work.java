/*
 * Stand-in for the application server's asynchronous-beans API (com.ibm.websphere.asynchbeans),
 * which is not available here. Implemented by com.cyrelor.stub.asynchbeans.ThreadWorkManager.
 */
package com.ibm.websphere.asynchbeans;

/**
 * A unit of work run by a {@link WorkManager} on its own thread.
 */
public interface Work extends Runnable {

    /** Asks the running work to end as soon as it can. */
    void release();
}
