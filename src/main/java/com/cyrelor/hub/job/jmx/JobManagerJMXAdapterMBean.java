package com.cyrelor.hub.job.jmx;

import com.cyrelor.hub.job.JobManagerBase;

/**
 * Standard MBean interface of the job manager; job objects travel as serialized bytes.
 */
public interface JobManagerJMXAdapterMBean extends JobManagerBase
{
    byte[] getJobSetInfo( String contextId );

    byte[] getJobSetInfo( String contextId, int jobSetId );

    byte[] getJobInfo( String contextId, int jobSetId, int jobId );

    byte[] getJobResult( String contextId, int jobSetId, int jobId );

    byte[] createJobSet( byte[] jobSetSpec );
}
