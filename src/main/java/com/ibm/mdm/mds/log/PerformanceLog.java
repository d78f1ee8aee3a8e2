package com.ibm.mdm.mds.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The performance log channel (commons-logging category com.ibm.mdm.mds.log.PerformanceLog, level INFO). It is
 * switched on by the system property hub.log.perf=true.
 */
public final class PerformanceLog {

    /** System property that switches the channel on. */
    private static final String ENABLED_PROPERTY = "hub.log.perf";

    private static final Log log = LogFactory.getLog(PerformanceLog.class);

    private PerformanceLog() {
    }

    public static boolean isPerfEnabled() {
        return Boolean.getBoolean(ENABLED_PROPERTY) && log.isInfoEnabled();
    }

    /** Writes one line to the channel if it is switched on. */
    public static void perf(String message) {
        if (isPerfEnabled()) {
            log.info(message);
        }
    }
}
