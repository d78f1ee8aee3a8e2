package com.cyrelor.hub.job;

import javax.management.NotificationEmitter;

/**
 * Calls of the job manager whose arguments and results need no conversion across JMX; job
 * notifications come through the NotificationEmitter methods.
 */
public interface JobManagerBase extends NotificationEmitter
{
    boolean ping();

    boolean createJobContext( String contextId );

    boolean destroyJobContext( String contextId );

    String[] getJobContexts();

    boolean submitJobSet( String contextId, int jobSetId );

    boolean cancelJobSet( String contextId, int jobSetId );

    boolean removeJobSet( String contextId, int jobSetId );

    String getMadRootDir();

    String getMadWorkDir();

    int getPrepareThreshold();

    void setPrepareThreshold( int threshold );
}
