/*
 * Turns a decoded job definition into a JobSpec for MpxredvdJob. init stores the job name and
 * passes the XML element and this handler to DefaultJobDecoder.decode. getJobSpec then reads
 * properties back through the ID_ constants and adds them as named arguments. The UNL and BIN
 * arguments are added only when their generate flags are set, and getUNLSegments builds the
 * comma-separated segment list for the UNL case. init must run before getJobSpec, because
 * getJobSpec copies the stored name into the spec.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxredvdJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class MpxredvdHandler extends PropertyObject implements IJobHandler
{
	private String name;
	private File projectDir;
	
	/**
	 * The ID_ constants are property keys looked up on this PropertyObject. getJobSpec forwards
	 * their values under different argument names; for example, memberType is sent as memType.
	 */
	public static final String ID_MEMTYPE			= "memberType";
	public static final String ID_ENTTYPE			= "entityType";
	
	public static final String ID_GEN_UNL			= "genUNL";
	public static final String ID_GEN_BIN			= "genBIN";
	
	public static final String ID_GEN_BKT_UNL		= "genBktUNL";
	public static final String ID_GEN_CMP_UNL		= "genCmpUNL";
	public static final String ID_GEN_QRY_UNL		= "genQryUNL";
	
	public static final String ID_UNL_OUTPUT_DIR	= "unlOutputDir";
	public static final String ID_BXM_OUTPUT_DIR	= "bxmOutputDir";
	public static final String ID_BLK_SIZE			= "blkSize";
	public static final String ID_BUFFER_SIZE		= "bufferSize";
	public static final String ID_MEM_PARTITIONS	= "memberPartitions";
	public static final String ID_BKT_PARTITIONS	= "bucketPartitions";
	
	public static final String ID_MIN_BKT_TAG		= "minBucketTag";
	public static final String ID_MAX_BKT_TAG		= "maxBucketTag";
	public static final String ID_MIN_MEMRECNO		= "minMemrecno";
	public static final String ID_MAX_MEMRECNO		= "maxMemrecno";
	public static final String ID_ENCODING			= "encoding";
	public static final String ID_GEN_BXM_QRYD		= "genBxmQryd";
	public static final String ID_MIN_QRY_ROLE		= "minQryRole";
	public static final String ID_QRY_PARTITIONS	= "queryPartitions";
	
	public static final String ID_DB_UPDATE			= "dbUpdate";
	
	/**
	 * This value means no member-type filter: when the memberType property equals it, no memType
	 * argument is sent.
	 */
	public static final String MEMTYPE_ALL			= "ALL";
	
    public static final String copyright =
    		"Licensed Materials -- Property of Examplesoft"                     + "\n" +
    		"(c) Copyright Examplesoft 2013, 2014"                              + "\n" +
    		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	/**
	 * Must be called before getJobSpec, which reads the name stored here and the properties of the
	 * object handed to the decoder.
	 */
	@Override
	public void init(String name, Element e, String projectDir) 
	{
		this.name = name;
		this.projectDir = new File(projectDir);
		
		DefaultJobDecoder.decode(e, this);
	}
	
	/**
	 * Joins the enabled segments in the fixed order membktd, memcmpd, memqryd, adding a comma only
	 * when something is already present. For example, genBktUNL off with the other two on gives
	 * "memcmpd,memqryd", and all three off gives an empty string.
	 */
	private String getUNLSegments()
	{
		String outSegs = "";
		if (this.getBooleanPropertyValue(ID_GEN_BKT_UNL))
			outSegs += "membktd";
		if (this.getBooleanPropertyValue(ID_GEN_CMP_UNL))
		{
			if (outSegs.length() > 0)
				outSegs += ",";
			outSegs += "memcmpd";
		}
		if (this.getBooleanPropertyValue(ID_GEN_QRY_UNL))
		{
			if (outSegs.length() > 0)
				outSegs += ",";
			outSegs += "memqryd";
		}
		
		return outSegs;
	}

	@Override
	public JobSpec getJobSpec() 
	{	
		JobSpec jobSpec = new JobSpec();
		jobSpec.setJobType(MpxredvdJob.class.getName());
		
		// A null memberType also differs from ALL, so it is still passed on as memType.
		String memtype = this.getStringPropertyValue(ID_MEMTYPE);
		if (!MEMTYPE_ALL.equals(memtype))
			jobSpec.addArg("memType", memtype);
		
		// The output directory and the segment list are sent together, and only when genUNL is
		// set.
		if (this.getBooleanPropertyValue(ID_GEN_UNL))
		{
			jobSpec.addArg("unlOutDir", this.getStringPropertyValue(ID_UNL_OUTPUT_DIR));
			jobSpec.addArg("unlOutSegs", this.getUNLSegments());
		}

		if (this.getBooleanPropertyValue(ID_GEN_BIN))
		{
			jobSpec.addArg("bxmOutDir", this.getStringPropertyValue(ID_BXM_OUTPUT_DIR));
			
			// Once genBIN is set, bxmQryd is always sent as "true" or "false". minQryRole and
			// nQryParts go with it only in the true case.
			if (this.getBooleanPropertyValue(ID_GEN_BXM_QRYD))
			{
				jobSpec.addArg("bxmQryd", String.valueOf(true));
				jobSpec.addArg("minQryRole", this.getStringPropertyValue(ID_MIN_QRY_ROLE));
				jobSpec.addArg("nQryParts", this.getStringPropertyValue(ID_QRY_PARTITIONS));
			}
			else
				jobSpec.addArg("bxmQryd", String.valueOf(false));
		}
		
		// The arguments from here on are added whatever the generate flags say.
		jobSpec.addArg("encoding", this.getStringPropertyValue(ID_ENCODING));
		
		jobSpec.addArg("minBktTag", this.getStringPropertyValue(ID_MIN_BKT_TAG));
		jobSpec.addArg("maxBktTag", this.getStringPropertyValue(ID_MAX_BKT_TAG));
		jobSpec.addArg("minMemRecno", this.getStringPropertyValue(ID_MIN_MEMRECNO));
		jobSpec.addArg("maxMemRecno", this.getStringPropertyValue(ID_MAX_MEMRECNO));
		
		jobSpec.addArg("nBktParts", this.getStringPropertyValue(ID_BKT_PARTITIONS));
		jobSpec.addArg("nMemParts", this.getStringPropertyValue(ID_MEM_PARTITIONS));
		
		jobSpec.addArg("blkSize", this.getStringPropertyValue(ID_BLK_SIZE));
		jobSpec.addArg("buffSize", this.getStringPropertyValue(ID_BUFFER_SIZE));
		
		// The boolean is sent as the string "true" or "false" through String.valueOf.
		jobSpec.addArg("dbUpdate", String.valueOf(this.getBooleanPropertyValue(ID_DB_UPDATE)));
		
		jobSpec.setName(this.name);
		
		return jobSpec;
	}
}
