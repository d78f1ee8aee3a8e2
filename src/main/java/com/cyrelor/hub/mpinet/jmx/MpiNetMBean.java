package com.cyrelor.hub.mpinet.jmx;

/**
 * JMX view of the MPINet listener: interaction recording and statistics.
 */
public interface MpiNetMBean {

    boolean getLogIxn();

    void setLogIxn(boolean logIxn);

    String getLogFileName();

    void setLogFileName(String logFileName);

    /** Comma-separated interaction types to record. */
    String getLogIxnTypes();

    void setLogIxnTypes(String logIxnTypes);

    /** Time of the last statistics refresh; refreshes them if they are old. */
    String getLastUpdateTime();

    void refreshIxnStats();
}
