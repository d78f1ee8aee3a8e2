/*
 * Builds a JobSpec for MpxruleJob from the properties of the object that init hands to
 * DefaultJobDecoder. getJobSpec always sends four arguments: the entity type, the output directory
 * as bxmOutDir, and the two bxm flags as "true" or "false" strings. It then sets the name stored
 * by init, so init must come first.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxruleJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class MpxruleHandler extends PropertyObject implements IJobHandler
{
	private String name;
	private File projectDir;
	
	public static final String ID_ENTTYPE			= "entityType";
	
	/**
	 * outputDir is forwarded under the argument name bxmOutDir, not under its own key.
	 */
	public static final String ID_OUTPUT_DIR			= "outputDir";
	public static final String ID_BXM_DIFF			= "bxmDiff";
	public static final String ID_BXM_SAME			= "bxmSame";
	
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
		jobSpec.setJobType(MpxruleJob.class.getName());
		

		jobSpec.addArg("entType", this.getStringPropertyValue(ID_ENTTYPE));
		jobSpec.addArg("bxmOutDir", this.getStringPropertyValue(ID_OUTPUT_DIR));
		// Both flags are always sent, rendered by String.valueOf, whether they are set or not.
		jobSpec.addArg("bxmDiff", String.valueOf(this.getBooleanPropertyValue(ID_BXM_DIFF)));
		jobSpec.addArg("bxmSame", String.valueOf(this.getBooleanPropertyValue(ID_BXM_SAME)));

		jobSpec.setName(this.name);
		
		return jobSpec;
	}
}
