/*
 * Builds the JobSpec for an MpxcompJob from decoded properties. init stores the name and project
 * directory and passes the XML element with this handler to DefaultJobDecoder.decode. getJobSpec
 * then maps each property onto an argument whose name often differs from the key, for example
 * inputDir to bxmInpDir and numThreads to nThreads. It also chooses between explicit bucket
 * partition bounds and a single partition count.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxcompJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class MpxcompHandler extends PropertyObject implements IJobHandler {

	public static final String	copyright = "Licensed Materials -- Property of Acme Holdings\n" +
			"(c) Copyright Acme Holdings 2013, 2014\n" +
			"US Government Users Restricted Rights - Use, duplication or" +
			" disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	/**
	 * Property keys. The job argument names in getJobSpec differ from most of them, so both sides
	 * must be kept in step when either changes.
	 */
	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_INPUT_DIR = "inputDir";
	public static final String ID_OUTPUT_DIR = "outputDir";
	public static final String ID_ENCODING = "encoding";
	public static final String ID_NUM_THREADS = "numThreads";
	public static final String ID_MEM_PARTITIONS = "memberPartitions";
	public static final String ID_INPUT_PARTITIONS = "inputPartitions";
	public static final String ID_MIN_BKT_PARTITIONS = "minBucketPartitions";
	public static final String ID_MAX_BKT_PARTITIONS = "maxBucketPartitions";
	public static final String ID_OUTPUT_PARTITIONS = "outputPartitions";
	public static final String ID_BKT_SET_SIZE = "bucketSetSize";
	public static final String ID_MIN_BKT_TAG = "minBucketTag";
	public static final String ID_MAX_BKT_TAG = "maxBucketTag";
	public static final String ID_CMP_MODE = "cmpMode";
	public static final String ID_WRITE_LINKAGE = "writeLinkage";
	public static final String ID_WRITE_TASKS = "writeTasks";
	public static final String ID_WRITE_RI = "writeRI";
	public static final String ID_ONLY_DIFFERENT = "onlyDifferent";
	public static final String ID_ONLY_SAME = "onlySame";
	public static final String ID_DENSE = "dense";
	public static final String ID_NO_EXEC = "noExec";

	private String		name;
	private File		projectDir;

	public MpxcompHandler() {
		super();
	}

	@Override
	public void init(String name, Element e, String projectDir) {
		this.name = name;
		this.projectDir = new File(projectDir);
		DefaultJobDecoder.decode(e, this);
	}

	@Override
	public JobSpec getJobSpec() {
		JobSpec jobSpec = new JobSpec();
		jobSpec.setJobType(MpxcompJob.class.getName());
		jobSpec.addArg("entType", getStringPropertyValue(ID_ENTTYPE));
		jobSpec.addArg("bxmInpDir", getStringPropertyValue(ID_INPUT_DIR));
		jobSpec.addArg("bxmOutDir", getStringPropertyValue(ID_OUTPUT_DIR));
		jobSpec.addArg("encoding", getStringPropertyValue(ID_ENCODING));
		// Each boolean goes out as the string true or false via String.valueOf. The argument names
		// bxmLink, bxmRvid and bxmTask come from the writeLinkage, writeRI and writeTasks keys.
		jobSpec.addArg("bxmLink", String.valueOf(getBooleanPropertyValue(ID_WRITE_LINKAGE)));
		jobSpec.addArg("bxmRvid", String.valueOf(getBooleanPropertyValue(ID_WRITE_RI)));
		jobSpec.addArg("bxmTask", String.valueOf(getBooleanPropertyValue(ID_WRITE_TASKS)));
		jobSpec.addArg("diffSrcOnly", String.valueOf(getBooleanPropertyValue(ID_ONLY_DIFFERENT)));
		jobSpec.addArg("sameSrcOnly", String.valueOf(getBooleanPropertyValue(ID_ONLY_SAME)));
		jobSpec.addArg("dense", String.valueOf(getBooleanPropertyValue(ID_DENSE)));
		jobSpec.addArg("noexec", String.valueOf(getBooleanPropertyValue(ID_NO_EXEC)));
		jobSpec.addArg("maxBktSize", getStringPropertyValue(ID_BKT_SET_SIZE));
		jobSpec.addArg("minBktTag", getStringPropertyValue(ID_MIN_BKT_TAG));
		jobSpec.addArg("maxBktTag", getStringPropertyValue(ID_MAX_BKT_TAG));
		jobSpec.addArg("cmpMode", getStringPropertyValue(ID_CMP_MODE));

		// Both bounds are parsed as integers only to test them; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException, and then no spec is returned.
		int minBktParts = Integer.valueOf(getStringPropertyValue(ID_MIN_BKT_PARTITIONS));
		int maxBktParts = Integer.valueOf(getStringPropertyValue(ID_MAX_BKT_PARTITIONS));
		// Both bounds must be positive to be sent, in their original string form; otherwise the
		// job gets nBktParts from inputPartitions instead. For example min 2 and max 8 yield
		// minBktPart=2 and maxBktPart=8, while min 0 and max 8 yield only nBktParts.
		if (minBktParts > 0 && maxBktParts > 0) {
			jobSpec.addArg("minBktPart", getStringPropertyValue(ID_MIN_BKT_PARTITIONS));
			jobSpec.addArg("maxBktPart", getStringPropertyValue(ID_MAX_BKT_PARTITIONS));
		}
		else {
			jobSpec.addArg("nBktParts", getStringPropertyValue(ID_INPUT_PARTITIONS));
		}
		// Member, output and thread counts are sent in either case, with outputPartitions renamed
		// to nMxmParts.
		jobSpec.addArg("nMemParts", getStringPropertyValue(ID_MEM_PARTITIONS));
		jobSpec.addArg("nMxmParts", getStringPropertyValue(ID_OUTPUT_PARTITIONS));
		jobSpec.addArg("nThreads", getStringPropertyValue(ID_NUM_THREADS));
		jobSpec.setName(name);
		return jobSpec;
	}
}
