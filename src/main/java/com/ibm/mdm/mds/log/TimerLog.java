package com.ibm.mdm.mds.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The interaction timing log channel (commons-logging category com.ibm.mdm.mds.log.TimerLog, level INFO). It is
 * switched on by the system property hub.log.timer=true.
 */
public final class TimerLog {

    /** System property that switches the channel on. */
    private static final String ENABLED_PROPERTY = "hub.log.timer";

    private static final Log log = LogFactory.getLog(TimerLog.class);

    private TimerLog() {
    }

    public static boolean isTimerEnabled() {
        return Boolean.getBoolean(ENABLED_PROPERTY) && log.isInfoEnabled();
    }

    /** Writes one line to the channel if it is switched on. */
    public static void timer(String message) {
        if (isTimerEnabled()) {
            log.info(message);
        }
    }
}
