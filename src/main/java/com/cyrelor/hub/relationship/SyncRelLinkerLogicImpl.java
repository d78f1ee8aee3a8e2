/*
 * Extends the base linking logic so a failed run is recorded in per-thread retry state and
 * returned as false, unless this is the last attempt, in which case the exception is rethrown.
 * SyncRelLinker fills that state before each call and clears it afterward. A successful base run
 * is followed by a persistence flush inside the same try, so write errors raised at flush get the
 * same retry handling.
 */
package com.cyrelor.hub.relationship;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SyncRelLinkerLogicImpl extends RelLinkerLogicImpl {

    public final static String copyright =
        "Licensed Materials -- Property of Northwind Software\n" +
        "(c) Copyright Northwind Software 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "+
        "GSA ADP Schedule Contract with Northwind Software.";

    private static Log log = LogFactory.getLog(SyncRelLinkerLogicImpl.class);

    /**
     * One state object per thread; it is null outside an attempt once clear has run.
     */
    private static ThreadLocal<SyncRelLinkerLogicData> localSyncRelLinkerLogicData = new ThreadLocal<SyncRelLinkerLogicData>();

    public static SyncRelLinkerLogicData getSyncRelLinkerLogicData() {
        return localSyncRelLinkerLogicData.get();
    }
    
    public static void setSyncRelLinkerLogicData(SyncRelLinkerLogicData syncRelLinkerLogicData) {
        localSyncRelLinkerLogicData.set(syncRelLinkerLogicData);
    }

    public static void clear() {
        localSyncRelLinkerLogicData.set(null);
    }

    /**
     * Example: at retry 2 of 3 an exception is stored and false is returned; at retry 3 of 3 it is
     * stored and rethrown. The catch requires the caller to have set the thread's state.
     */
    @Override
    public boolean execute(RelLinkerData relLinkerData) throws Exception {
        
        boolean result = false;
        if (log.isTraceEnabled()) {
            log.trace("execute() called");
        }
        
        try {
            result = super.execute(relLinkerData);

            // The flush is inside the try so a failure to write pending changes counts as a failed
            // attempt rather than escaping as an error.
            this.getRelLinker()
                .getPersistenceManager()
                .flushCurrentSession();
            
            if (log.isTraceEnabled()) {
                log.trace("execute() succeeded");
            }

        } catch (Exception e) {
            SyncRelLinkerLogicData logicData = getSyncRelLinkerLogicData();
            logicData.setThrowable(e);
            
            if (log.isTraceEnabled()) {
                log.trace("execute() caught exception: ", e);
            }

            if (logicData.getRetry() >= logicData.getRetryCount()) {
                if (log.isTraceEnabled()) {
                    log.trace("execute() max retries encountered "
                            + logicData.getRetry() + " of " 
                            + logicData.getRetryCount() 
                            + ", rethrowing exception!");
                }
                throw e;
            } 
        }

        return result;
    }

    /**
     * Carries the attempt number and limit into execute, and the caught exception back out to
     * SyncRelLinker.
     */
    protected static class SyncRelLinkerLogicData {
        private int retry;
        private int retryCount;
        private Throwable throwable;

        public int getRetry() {
            return this.retry;
        }

        public void setRetry(int retry) {
            this.retry = retry;
        }

        public int getRetryCount() {
            return this.retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public void setThrowable(Throwable throwable) {
            this.throwable = throwable;
        }

        public Throwable getThrowable() {
            return this.throwable;
        }
    }
}
