/*
 * Builds a JobSpec for SuspendEngineJob that carries only the job type and the name set in init,
 * with no arguments. init still runs DefaultJobDecoder.decode on the element, but getJobSpec reads
 * no properties, so the call order matters only for the name.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.SuspendEngineJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class SuspendEngineHandler extends PropertyObject implements IJobHandler
{
	private String name;
	private File projectDir;

	public static final String copyright =
			"Licensed Materials -- Property of Examplesoft"                     + "\n" +
					"(c) Copyright Examplesoft 2013, 2014"                              + "\n" +
					"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	@Override
	public void init(String name, Element e, String projectDir) 
	{
		this.name = name;
		this.projectDir = new File(projectDir);

		DefaultJobDecoder.decode(e, this);
	}

	@Override
	public JobSpec getJobSpec() 
	{	
		JobSpec jobSpec = new JobSpec();
		jobSpec.setJobType(SuspendEngineJob.class.getName());

		// Without a prior init, the name set here is null, because the field is never assigned
		// elsewhere.
		jobSpec.setName(this.name);

		return jobSpec;
	}
}
