/*
 * Builds a JobSpec for MpxxeiaJob from the properties of the object that init hands to
 * DefaultJobDecoder. getJobSpec always sends three arguments: entType, bxmOutDir and the bxmXeia
 * flag. It then sets the name stored by init, so init must run first.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxxeiaJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class MpxxeiaHandler extends PropertyObject implements IJobHandler
{
	private String name;
	private File projectDir;
	
	public static final String ID_ENTTYPE			= "entityType";
	
	/**
	 * This key is read back and sent under the argument name bxmOutDir.
	 */
	public static final String ID_BXM_OUTPUT_DIR		= "bxmOutputDir";
	public static final String ID_BXM_XEIA			= "bxmXeia";
	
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
		jobSpec.setJobType(MpxxeiaJob.class.getName());
				
		jobSpec.addArg("entType", this.getStringPropertyValue(ID_ENTTYPE));
		jobSpec.addArg("bxmOutDir", this.getStringPropertyValue(ID_BXM_OUTPUT_DIR));
		// The flag is always sent, as "true" or "false".
		jobSpec.addArg("bxmXeia", String.valueOf(this.getBooleanPropertyValue(ID_BXM_XEIA)));

		jobSpec.setName(this.name);
		
		return jobSpec;
	}
}
