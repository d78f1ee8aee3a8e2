/*
 * Builds a JobSpec for WeightGenerationJob from the properties of the object that init hands to
 * DefaultJobDecoder. getJobSpec sends every property under a mad.wgtgen. argument name, and it
 * always sends them all, with no flag controlling which ones appear. Most string values are passed
 * unchanged. tMinWgt is rescaled by addDecimalPoint, and booleans become "true" or "false" except
 * for four debugging flags that become "1" or "0". The entity type and base directory are also
 * copied into the spec's metadata, and the name from init is set last.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.WeightGenerationJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class WeightGenerationHandler extends PropertyObject implements IJobHandler
{
	private String name;
	private File projectDir;
	
	/**
	 * These are property keys read by getJobSpec. Each is forwarded under a mad.wgtgen. argument
	 * name that differs from the key; for example, bktParts1 becomes mad.wgtgen.num.parts.1.
	 */
	public static final String ID_ENTTYPE			= "entityType";
	
	public static final String ID_BASEDIR			= "basedir";
	
	public static final String ID_STEP				= "step";
	
	public static final String ID_CONTINUE			= "continue";
		
	public static final String ID_DVD_OPTION		= "dvdOption";
	
	public static final String ID_CLEANUP_DVD_DATA	= "cleanupDvdData";

	public static final String ID_USE_ALL_ATTRS		= "useAllAttrs";
	
	public static final String ID_NUM_THREADS		= "numThreads";
	
	public static final String ID_MAX_ITERATIONS		= "maxIterations";
	
	public static final String ID_NUM_BKT_PARTS_1	= "bktParts1";
	public static final String ID_NUM_BKT_PARTS_2	= "bktParts2";
	public static final String ID_NUM_BKT_PARTS_3	= "bktParts3";
	
	public static final String ID_NUM_FRQ_PARTS		= "frqParts";
	
	public static final String ID_MAX_INOUT_PARTS	= "maxInOutParts";
	
	public static final String ID_AUDRECNO			= "audRecno";

	public static final String ID_UPAIR_COUNT		= "upairCount";

	public static final String ID_NUM_REPORT_RECS	= "numReportRecs";

	public static final String ID_MAX_BKT_SIZE		= "maxBktSize";

	/**
	 * Holds a whole number in tenths. getJobSpec converts it with addDecimalPoint before sending
	 * it.
	 */
	public static final String ID_TMINWGT			= "tMinWgt";
	
	public static final String ID_CMP_MODE			= "cmpMode";

	public static final String ID_BXM_DIR			= "bxmDir";
	public static final String ID_UNL_DIR			= "unlDir";
	public static final String ID_FRQ_DIR			= "frqDir";
	public static final String ID_UPAIRS_DIR			= "upairsDir";
	public static final String ID_USAMPS_DIR			= "usampsDir";
	public static final String ID_MPAIRS_DIR			= "mpairsDir";
	public static final String ID_MSAMPS_DIR			= "msampsDir";
	public static final String ID_RUN_DIR			= "runDir";
	
	public static final String ID_ENCODING			= "encoding";
	
	public static final String ID_NUM_MEM_PARTS	    = "memParts";
	
    public static final String copyright =
    		"Licensed Materials -- Property of Examplesoft"                     + "\n" +
    		"(c) Copyright Examplesoft 2013, 2014"                              + "\n" +
    		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	/**
	 * Must run before getJobSpec, which copies the name stored here into the spec and reads the
	 * properties of this handler as passed to the decoder.
	 */
	@Override
	public void init(String name, Element e, String projectDir) 
	{
		this.name = name;
		this.projectDir = new File(projectDir);
		
		DefaultJobDecoder.decode(e, this);
	}
	
	// Converts an integer value given in tenths into its decimal form, e.g. "35" -> "3.5"
	private String addDecimalPoint(String value) {
	    // Integer.valueOf rejects a missing or non-integer value such as "3.5" with
	    // NumberFormatException, which aborts getJobSpec. A value of "100" gives "10.0", and "-5"
	    // gives "-0.5".
	    double tminwgt = ((double)(Integer.valueOf(value).intValue())) / (double)10;
	    return String.valueOf(tminwgt);
	  }	

	@Override
	public JobSpec getJobSpec() 
	{	
		JobSpec jobSpec = new JobSpec();
		jobSpec.setJobType(WeightGenerationJob.class.getName());

		jobSpec.addArg("mad.wgtgen.entity.type", this.getStringPropertyValue(ID_ENTTYPE));
		// The entity type and base directory are also recorded as metadata, keyed by the property
		// IDs rather than by the argument names.
		jobSpec.addMetadata(ID_ENTTYPE, this.getStringPropertyValue(ID_ENTTYPE));
		
		jobSpec.addArg("mad.wgtgen.basedir", this.getStringPropertyValue(ID_BASEDIR));
		jobSpec.addMetadata(ID_BASEDIR, this.getStringPropertyValue(ID_BASEDIR));
		
		jobSpec.addArg("mad.wgtgen.step", this.getStringPropertyValue(ID_STEP));

		// Boolean options from here on are sent as "true" or "false".
		jobSpec.addArg("mad.wgtgen.continue", String.valueOf(this.getBooleanPropertyValue(ID_CONTINUE)));

		jobSpec.addArg("mad.wgtgen.dvddata.option", this.getStringPropertyValue(ID_DVD_OPTION));
		
		jobSpec.addArg("mad.wgtgen.cleanup.dvd.data", String.valueOf(this.getBooleanPropertyValue(ID_CLEANUP_DVD_DATA)));
		
		jobSpec.addArg("mad.wgtgen.use.all.attrs", String.valueOf(this.getBooleanPropertyValue(ID_USE_ALL_ATTRS)));
		
		jobSpec.addArg("mad.wgtgen.threads", this.getStringPropertyValue(ID_NUM_THREADS));
		
		jobSpec.addArg("mad.wgtgen.max.iterations", this.getStringPropertyValue(ID_MAX_ITERATIONS));
		
		// The three bucket partition counts, frqParts and maxInOutParts are forwarded as raw
		// strings under num.parts.1, .2, .3, .frq and .max.
		jobSpec.addArg("mad.wgtgen.num.parts.1", this.getStringPropertyValue(ID_NUM_BKT_PARTS_1));
		jobSpec.addArg("mad.wgtgen.num.parts.2", this.getStringPropertyValue(ID_NUM_BKT_PARTS_2));
		jobSpec.addArg("mad.wgtgen.num.parts.3", this.getStringPropertyValue(ID_NUM_BKT_PARTS_3));
		
		jobSpec.addArg("mad.wgtgen.num.parts.frq", this.getStringPropertyValue(ID_NUM_FRQ_PARTS));
		
		jobSpec.addArg("mad.wgtgen.num.parts.max", this.getStringPropertyValue(ID_MAX_INOUT_PARTS));
		
		jobSpec.addArg("mad.wgtgen.audrecno", this.getStringPropertyValue(ID_AUDRECNO));

		jobSpec.addArg("mad.wgtgen.upair.count", this.getStringPropertyValue(ID_UPAIR_COUNT));

		jobSpec.addArg("mad.wgtgen.report.records", this.getStringPropertyValue(ID_NUM_REPORT_RECS));

		jobSpec.addArg("mad.wgtgen.max.bucket.size", this.getStringPropertyValue(ID_MAX_BKT_SIZE));

		// This is the only string property converted before sending. For example, a tMinWgt of
		// "35" is sent as "3.5".
		jobSpec.addArg("mad.wgtgen.min.weight", this.addDecimalPoint(this.getStringPropertyValue(ID_TMINWGT)));

		jobSpec.addArg("mad.wgtgen.cmpmode", this.getStringPropertyValue(ID_CMP_MODE));
		
		// Only the bxm directory argument keeps a .dir suffix. The others drop it; for example,
		// unlDir is sent as mad.wgtgen.unl.
		jobSpec.addArg("mad.wgtgen.bxm.dir", this.getStringPropertyValue(ID_BXM_DIR));
		jobSpec.addArg("mad.wgtgen.unl", this.getStringPropertyValue(ID_UNL_DIR));
		jobSpec.addArg("mad.wgtgen.frq", this.getStringPropertyValue(ID_FRQ_DIR));
		jobSpec.addArg("mad.wgtgen.upairs", this.getStringPropertyValue(ID_UPAIRS_DIR));
		jobSpec.addArg("mad.wgtgen.usamps", this.getStringPropertyValue(ID_USAMPS_DIR));
		jobSpec.addArg("mad.wgtgen.mpairs", this.getStringPropertyValue(ID_MPAIRS_DIR));
		jobSpec.addArg("mad.wgtgen.msamps", this.getStringPropertyValue(ID_MSAMPS_DIR));
		jobSpec.addArg("mad.wgtgen.run", this.getStringPropertyValue(ID_RUN_DIR));

		// These four flags are read by literal keys with no ID_ constant, and they are sent as "1"
		// or "0" rather than "true" or "false".
		jobSpec.addArg("mad.wgtgen.timer", String.valueOf(this.getBooleanPropertyValue("MAD_TIMER") ? 1 : 0));
		jobSpec.addArg("mad.wgtgen.debug", String.valueOf(this.getBooleanPropertyValue("MAD_DEBUG") ? 1 : 0));
		jobSpec.addArg("mad.wgtgen.trace", String.valueOf(this.getBooleanPropertyValue("MAD_TRACE") ? 1 : 0));
		jobSpec.addArg("mad.wgtgen.dbsql", String.valueOf(this.getBooleanPropertyValue("MAD_DBSQL") ? 1 : 0));

		jobSpec.addArg("mad.wgtgen.encoding", this.getStringPropertyValue(ID_ENCODING));
		
		// memParts is sent last as mad.wgtgen.num.parts.mem, apart from the other partition
		// counts.
		jobSpec.addArg("mad.wgtgen.num.parts.mem", this.getStringPropertyValue(ID_NUM_MEM_PARTS));
		
		jobSpec.setName(this.name);
		
		return jobSpec;
	}
}
