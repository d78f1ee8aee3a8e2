package com.cyrelor.hub.engine.threads;

import com.ibm.mdm.mds.lifecycle.ScheduledRunnable;
import com.ibm.mdm.mds.lifecycle.SubjectManager;
import com.ibm.websphere.asynchbeans.WorkItem;
import com.ibm.websphere.asynchbeans.WorkManager;

import java.security.PrivilegedExceptionAction;

import org.apache.commons.logging.Log;

/**
 * Abstract implementation of {@link ScheduledRunnable}.
 */
public abstract class AbstractRunnable implements ScheduledRunnable {

    public static final String copyright = "Licensed Materials -- Property of Example Vendor\n" +
                                           "(c) Copyright Example Vendor Corp. 2013, 2014\n" +
                                           "US Government Users Restricted Rights - " +
                                           "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                           "Contract with Example Vendor Corp.";

    /**
     * Class level log.
     */
    private final Log log;
    
    /**
     * The thread name.
     */
    private final String threadName;
    
    /**
     * The initial delay before the first execution after the thread is started.
     */
    private final long initialDelayMillis;
    
    /**
     * The time to wait before looping through the {@link #execute()} method again. A value of zero
     * indicates the method will be run continuously.
     */
    private final long runIntervalMillis;
    
    /**
     * The time to wait for release to take place, in the event waitForComplete() is called. This value
     * is calculated at construction.
     */
    private final long waitForReleaseMillis;
    
    /**
     * The number of times to attempt the release wait.
     */
    private static final int waitForReleaseAttempts = 3;
    
    /**
     * Flag indicating if this runnable has been released.
     */
    private volatile boolean released = false;

    /**
     * The result of the call to run the runnable in the work manager.
     */
    private WorkItem workItem = null;

    /**
     * Subject manager which wraps the runnable in stored credentials.
     */
    private SubjectManager subjectManager;

    /**
     * The privileged execute for a subject manager.
     */
    PrivilegedExceptionAction privilegedExecute = new PrivilegedExceptionAction(){
        public Object run() throws Exception {
            try {
                // pushing this call out through the AbstractRunnable ensures the inheriting
                // class uses the subject for all calls
                execute(); 
            } catch (Throwable e) {
                // PrivilegedExceptionAction.run() may only throw Exception, so any Throwable from
                // execute(), including an Error, is wrapped. run() catches it as a Throwable and
                // stops the runnable.
                throw new Exception(e);
            }
            return null;
        }};
    
    /**
     * Basic constructor. The {@link #initialDelayMillis initial delay} is set to zero.
     * @param parentLog
     * @param threadName
     * @param runIntervalMillis
     */
    public AbstractRunnable(Log parentLog, String threadName, long runIntervalMillis) {
        this(parentLog, threadName, 0L, runIntervalMillis);
    }

    /**
     * Constructor.
     * @param parentLog
     * @param threadName
     * @param initialDelayMillis
     * @param runIntervalMillis
     */
    public AbstractRunnable(Log parentLog,
                            String threadName,
                            long initialDelayMillis,
                            long runIntervalMillis) {
        this.log = parentLog;
        this.threadName = threadName;
        this.initialDelayMillis = initialDelayMillis;
        this.runIntervalMillis = runIntervalMillis;
        // A zero interval would make each release wait zero, so it falls back to 1000 ms and
        // waitForComplete() waits at most 3 x 1000 ms. Otherwise each attempt waits one interval,
        // so 5000 ms gives up to 15 seconds.
        this.waitForReleaseMillis = runIntervalMillis == 0L ? 1000 : runIntervalMillis;
    }
    
    public String getThreadName() {
        return this.threadName;
    }

    /**
     * Implement the code that needs to run in the thread that will be started. The implementation
     * specific commands should be in this method.
     */
    abstract public void execute() throws Throwable;

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // This method is run in the Thread that was started
        Thread.currentThread().setName(getThreadName());
        try {
            // A zero delay returns at once. A negative delay makes Thread.sleep throw
            // IllegalArgumentException, which the Throwable handler logs before stopping.
            Thread.sleep(this.initialDelayMillis);
            // A negative interval takes the continuous branch, the same as zero.
            if (this.runIntervalMillis > 0) {
                // released is volatile so a release() from another thread is seen here. It is
                // checked only between calls, so a running execute() always finishes before the
                // loop exits.
                while (!this.released && !Thread.currentThread().isInterrupted()) {
                    long startMillis = System.currentTimeMillis();
                    this.subjectManager.privilegedExecution(privilegedExecute); // ---> execute();
                    // Sleeps only for what is left of the interval, so runs begin at a fixed
                    // spacing. With a 5000 ms interval and an execute() taking 1200 ms, the thread
                    // sleeps 3800 ms. If execute() takes longer than the interval, the result is
                    // zero or negative and the next run starts at once.
                    long sleepMillis = startMillis +
                                       this.runIntervalMillis -
                                       System.currentTimeMillis();
                    if (sleepMillis > 0) {
                        Thread.sleep(sleepMillis);
                    }
                }
            } else {
                // There is no pause between calls; the loop ends only on release or interrupt.
                while (!this.released && !Thread.currentThread().isInterrupted()) {
                    this.subjectManager.privilegedExecution(privilegedExecute); // ---> execute();
                }
            }
        } catch (InterruptedException e) {
            // interrupted; log nothing
            release();
            shutdown();
        } catch (Throwable t) {
            // Any failure from execute() ends this runnable; it is not retried.
            if (this.log.isErrorEnabled()) {
                this.log.error(getThreadName() + " unexpected exception, shutting down", t);
            }
            release();
            shutdown();
        }
    }

    public synchronized void init() {}
    
    public synchronized void start() {}
    
    public synchronized void start(WorkManager workManager,
                                   SubjectManager subjectManager) {
        // init() runs first, under the same lock.
        init();

        this.subjectManager = subjectManager;

        // Clearing the flag lets a stopped instance be started again.
        this.released = false;
        WorkItem workItem = null;
        if (workManager != null) {
            try {
                workItem = workManager.startWork(this, true);
                // this call is asynch, so wait a few seconds to allow it to start
                // status values: 1 accepted, 2 rejected, 3 started, 4 completed
                int status = -1;
                // Polls at most 10 times and sleeps one second only while the work is accepted, so
                // start() blocks for about 10 seconds at most. Any other status ends the polling
                // at once.
                for(int x = 0; x < 10; x++) {
                    status = workItem.getStatus();
                    if (status == 3) {
                        break; // out of the for loop
                    } else if (status == 1) {
                        if (this.log.isTraceEnabled()) {
                            this.log.trace(getThreadName() + " work item status accepted, sleeping 1 second for work to start...");
                        }
                        Thread.sleep(1000); // sleep 1 second and try again
                    } else {
                        break;
                    }
                }
                // A work item that has not reached started is only logged, not discarded, so
                // isStarted() still reports true for it.
                if (status != 3) {
                    if (this.log.isWarnEnabled()) {
                        String statusStr = "Unknown";
                        switch (status) {
                        case 1:
                            statusStr = "Accepted";
                            break;
                        case 2:
                            statusStr = "Rejected";
                            break;
                        case 4:
                            statusStr = "Completed";
                            break;
                        }
                        this.log.warn(getThreadName() +
                                      " work not started, status '" +
                                      statusStr +
                                      "'");
                    }
                }
            } catch (Throwable t) {
                if (this.log.isErrorEnabled()) {
                    this.log.error(getThreadName() + " error starting work", t);
                }
                stop();
            }
        } else {
            if (this.log.isErrorEnabled()) {
                this.log.error(getThreadName() + "Work Manager not set," + 
                               " work was not started");
            }
            stop();
        }
        // isStarted() is true exactly when this field is non-null, and the manager relies on that
        // to skip or report runnables.
        this.workItem = workItem;
    }

    public synchronized boolean isStarted() {
        if (this.workItem != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public synchronized void stop() {
        // Release must come first so the loop can exit during the wait. shutdown() comes last so
        // isStarted() turns false only after the wait.
        release(); // instruct the thread to exit
        waitForComplete();
        shutdown();
    }

    public synchronized void shutdown() {
        this.workItem = null;
    }

    public synchronized void release() {
        this.released = true;
    }

    /**
     * Waits for the thread to complete. This method is normally used after 
     * {@link #release() release} is called, to allow the notification to complete before continuing
     * on in the code.
     */
    private void waitForComplete() {
        // Runs while stop() holds this object's lock, so other synchronized calls on this runnable
        // block for the whole wait, up to three waitForReleaseMillis periods. The wait ends early
        // once isComplete() is true.
        for (int attempt = 1; 
             attempt <= waitForReleaseAttempts && !isComplete(); 
             attempt++) {
            if (this.log.isDebugEnabled()) {
                this.log.debug(getThreadName() +
                               " waiting to complete current work, attempt " +
                               attempt +
                               " of " +
                               waitForReleaseAttempts +
                               ", waiting " +
                               (this.waitForReleaseMillis / 1000) +
                               " seconds.");
            }
            try {
                Thread.sleep(this.waitForReleaseMillis);
            } catch (InterruptedException e) {
                // interrupted; exit loop
                break;
            }
        }
    }

    /**
     * Checks if the work item is no longer accepted or started.
     * @return True if the work has completed or no work item exists.
     */
    public synchronized boolean isComplete() {
        // Accepted or started work is still in progress; rejected, completed, or no work item at
        // all counts as complete.
        if (this.workItem != null &&
                (this.workItem.getStatus() == 3 || 
                 this.workItem.getStatus() == 1)) {
            return false;
        } else {
            return true;
        }
    }

}
