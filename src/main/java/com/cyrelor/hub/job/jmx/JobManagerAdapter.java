/*
 * Client side of the job manager bridge: forwards each call to an MBean whose methods carry byte
 * arrays, and turns those arrays back into job objects with the inherited convert methods. Any
 * payload that fails to deserialize comes back as null.
 */
package com.cyrelor.hub.job.jmx;

import com.cyrelor.hub.job.JobInfo;
import com.cyrelor.hub.job.JobManager;
import com.cyrelor.hub.job.JobResult;
import com.cyrelor.hub.job.JobSetInfo;
import com.cyrelor.hub.job.JobSetSpec;

public class JobManagerAdapter extends JobManagerAdapterBase<JobManagerJMXAdapterMBean>
		implements JobManager
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	public JobManagerAdapter( JobManagerJMXAdapterMBean mBean )
	{
		super( mBean );
	}

	public JobSetInfo[] getJobSetInfo( String contextId )
	{
		// The array arrives as class "[Lcom.cyrelor.hub.job.JobSetInfo;", which the class filter
		// accepts after stripping the "[" and the "L...;" wrapper.
		return convert( jobManager.getJobSetInfo( contextId ) );
	}

	public JobSetInfo getJobSetInfo( String contextId, int jobSetId )
	{
		return convert( jobManager.getJobSetInfo( contextId, jobSetId ) );
	}

	public JobInfo getJobInfo( String contextId, int jobSetId, int jobId )
	{
		return convert( jobManager.getJobInfo( contextId, jobSetId, jobId ) );
	}

	public JobResult getJobResult( String contextId, int jobSetId, int jobId )
	{
		return convert( jobManager.getJobResult( contextId, jobSetId, jobId ) );
	}

	public JobSetInfo createJobSet( JobSetSpec jobSetSpec )
	{
		// The spec goes out through convert(Serializable), and the reply comes back through
		// convert(byte[]), typed by this method's return type.
		return convert( jobManager.createJobSet( convert( jobSetSpec ) ) );
	}
}
