/*
 * Stand-in for the application server's asynchronous-beans API (com.ibm.websphere.asynchbeans),
 * which is not available here. Implemented by com.cyrelor.stub.asynchbeans.ThreadWorkManager.
 */
package com.ibm.websphere.asynchbeans;

/**
 * Handle of one work started by a {@link WorkManager}.
 */
public interface WorkItem {

    int WORK_ACCEPTED = 1;
    int WORK_REJECTED = 2;
    int WORK_STARTED = 3;
    int WORK_COMPLETED = 4;

    /** Returns one of the WORK_ status constants. */
    int getStatus();
}
