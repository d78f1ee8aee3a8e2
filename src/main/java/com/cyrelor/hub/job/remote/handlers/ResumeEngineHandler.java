/*
 * Builds a JobSpec for ResumeEngineJob that carries one argument, the refresh flag. init stores
 * the name and passes the element and this handler to DefaultJobDecoder.decode. getJobSpec reads
 * the flag back and sets the stored name, so init must run first.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.ResumeEngineJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class ResumeEngineHandler extends PropertyObject implements IJobHandler
{
	private String name;
	private File projectDir;

	public static final String ID_REFRESH			= "refresh";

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
		jobSpec.setJobType(ResumeEngineJob.class.getName());

		// Unlike the argument keys in the other handlers, this one is upper case. The flag is sent
		// as "true" or "false".
		jobSpec.addArg("REFRESH", String.valueOf(this.getBooleanPropertyValue(ID_REFRESH)));

		jobSpec.setName(this.name);

		return jobSpec;
	}
}
