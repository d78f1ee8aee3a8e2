/*
 * Server side of the job manager bridge: wraps a local JobManager and exposes its object-valued
 * calls as byte arrays. Each result is serialized and the incoming job set spec is deserialized,
 * so the MBean interface carries only arrays and plain types.
 */
package com.cyrelor.hub.job.jmx;

import com.cyrelor.hub.job.JobManager;
import com.cyrelor.hub.job.JobSetSpec;

public class JobManagerJMXAdapter extends JobManagerAdapterBase<JobManager>
		implements JobManagerJMXAdapterMBean
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	public JobManagerJMXAdapter( JobManager jobManager )
	{
		super( jobManager );
	}

	public byte[] getJobSetInfo( String contextId )
	{
		return convert( jobManager.getJobSetInfo( contextId ) );
	}

	public byte[] getJobSetInfo( String contextId, int jobSetId )
	{
		return convert( jobManager.getJobSetInfo( contextId, jobSetId ) );
	}

	public byte[] getJobInfo( String contextId, int jobSetId, int jobId )
	{
		return convert( jobManager.getJobInfo( contextId, jobSetId, jobId ) );
	}

	public byte[] getJobResult( String contextId, int jobSetId, int jobId )
	{
		return convert( jobManager.getJobResult( contextId, jobSetId, jobId ) );
	}

	public byte[] createJobSet( byte[] jobSetSpec )
	{
		// Assigning to a JobSetSpec variable fixes the type of the generic convert. If
		// deserialization fails, arg is null and is still passed to createJobSet.
		JobSetSpec arg = convert( jobSetSpec );
		return convert( jobManager.createJobSet( arg ) );
	}
}
