package com.cyrelor.hub.job;

/**
 * The job manager: job sets are created from specs in a job context, submitted, and their job
 * infos and results read back.
 */
public interface JobManager extends JobManagerBase
{
    JobSetInfo[] getJobSetInfo( String contextId );

    JobSetInfo getJobSetInfo( String contextId, int jobSetId );

    JobInfo getJobInfo( String contextId, int jobSetId, int jobId );

    JobResult getJobResult( String contextId, int jobSetId, int jobId );

    JobSetInfo createJobSet( JobSetSpec jobSetSpec );
}
