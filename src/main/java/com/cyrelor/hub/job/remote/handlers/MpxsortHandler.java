/*
 * Builds a JobSpec for MpxsortJob from the properties of the object that init hands to
 * DefaultJobDecoder. getJobSpec always sends seven arguments. Directories and counts are passed as
 * raw property strings and the two flags as "true" or "false". The name stored by init is set on
 * the spec last, so init must run before getJobSpec.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxsortJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class MpxsortHandler extends PropertyObject implements IJobHandler
{
	private String name;
	private File projectDir;
	
	public static final String ID_ENTTYPE			= "entityType";

	/**
	 * The input and output directory keys map to bxmInpDir and bxmOutDir in the spec.
	 */
	public static final String ID_INPUT_DIR			= "inputDir";
	public static final String ID_OUTPUT_DIR			= "outputDir";
	
	public static final String ID_NUM_THREADS		= "numThreads";
	public static final String ID_OUTPUT_PARTITIONS	= "outputPartitions";
	
	public static final String ID_USE_LINKAGE		= "useLinkage";
	public static final String ID_RADIX_SORT			= "radixSort";
	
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
		jobSpec.setJobType(MpxsortJob.class.getName());

		jobSpec.addArg("entType", this.getStringPropertyValue(ID_ENTTYPE));
		jobSpec.addArg("bxmInpDir", this.getStringPropertyValue(ID_INPUT_DIR));
		jobSpec.addArg("bxmOutDir", this.getStringPropertyValue(ID_OUTPUT_DIR));
		
		// useLinkage is sent as bxmLink. Both flags are always present, as "true" or "false".
		jobSpec.addArg("bxmLink", String.valueOf(this.getBooleanPropertyValue(ID_USE_LINKAGE)));
		jobSpec.addArg("radixSort", String.valueOf(this.getBooleanPropertyValue(ID_RADIX_SORT)));
		
		// outputPartitions becomes nMxmParts. Both counts are forwarded unparsed, so any checking
		// of their values happens outside this handler.
		jobSpec.addArg("nMxmParts", this.getStringPropertyValue(ID_OUTPUT_PARTITIONS));		
		jobSpec.addArg("nThreads", this.getStringPropertyValue(ID_NUM_THREADS));
		
		jobSpec.setName(this.name);
		
		return jobSpec;
	}
}
