package com.ibm.mdm.mds.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The audit log channel (commons-logging category com.ibm.mdm.mds.log.AuditLog, level INFO). It is
 * switched on by the system property hub.log.audit=true.
 */
public final class AuditLog {

    /** System property that switches the channel on. */
    private static final String ENABLED_PROPERTY = "hub.log.audit";

    private static final Log log = LogFactory.getLog(AuditLog.class);

    private AuditLog() {
    }

    public static boolean isAuditEnabled() {
        return Boolean.getBoolean(ENABLED_PROPERTY) && log.isInfoEnabled();
    }

    /** Writes one line to the channel if it is switched on. */
    public static void audit(String message) {
        if (isAuditEnabled()) {
            log.info(message);
        }
    }
}
