/*
 * Stand-in for the application server's asynchronous-beans API (com.ibm.websphere.asynchbeans),
 * which is not available here. Implemented by com.cyrelor.stub.asynchbeans.ThreadWorkManager.
 */
package com.ibm.websphere.asynchbeans;

/**
 * Runs works asynchronously.
 */
public interface WorkManager {

    /** Starts the work and returns at once; isDaemon marks long-running work. */
    WorkItem startWork(Work work, boolean isDaemon);
}
