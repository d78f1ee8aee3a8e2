/*
 * Builds a JobSpec for MpxprepJob from properties that DefaultJobDecoder loads during init, which
 * must be called first because it also records the job name. getJobSpec leaves out the member type
 * when it is ALL and always sends the output, bucket, record number range, partition, block and
 * buffer settings. It fixes ixmMode to false and adds query settings only when query data
 * generation is enabled.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxprepJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Builds the job spec for an MPXPREP job, which writes BXMs to the
 * configured output directory.
 */
@SuppressWarnings("unused")
public class MpxprepHandler extends PropertyObject implements IJobHandler
{
	public final static String copyright =
			"Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Property keys in the decoded configuration. The member type is read from the memType key,
	 * and the job argument names are separate literals in getJobSpec.
	 */
	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_MEMTYPE = "memType";
	public static final String ID_OUTPUT_DIR = "outputDir";
	public static final String ID_MEM_PARTITIONS = "memberPartitions";
	public static final String ID_BKT_PARTITIONS = "bucketPartitions";
	public static final String ID_MIN_BKT_TAG = "minBucketTag";
	public static final String ID_MAX_BKT_TAG = "maxBucketTag";
	public static final String ID_MIN_MEMRECNO = "minMemrecno";
	public static final String ID_MAX_MEMRECNO = "maxMemrecno";
	public static final String ID_BLK_SIZE = "blockSize";
	public static final String ID_BUFF_SIZE = "bufferSize";
	public static final String ID_GEN_BXM_QRYD = "genBxmQryd";
	public static final String ID_MIN_QRY_ROLE = "minQryRole";
	public static final String ID_QRY_PARTITIONS = "queryPartitions";
	public static final String MEMTYPE_ALL = "ALL";

	private String name;
	private File projectDir;

	@Override
	public void init(final String name, Element e, final String projectDir)
	{
		this.name = name;
		this.projectDir = new File(projectDir);
		DefaultJobDecoder.decode(e, this);
	}

	@Override
	public JobSpec getJobSpec()
	{
		JobSpec jobSpec = new JobSpec();
		jobSpec.setJobType(MpxprepJob.class.getName());
		String memtype = getStringPropertyValue(ID_MEMTYPE);

		// If the configured property is "ALL", memType is not set so that
		// MPXPREP does all member types.
		if (!MEMTYPE_ALL.equals(memtype))
		{
			// Only the exact, case-sensitive value ALL is left out. A null memtype would reach
			// addArg, because the constant sits on the left of equals.
			jobSpec.addArg("memType", memtype);
		}
		jobSpec.addArg("bxmOutDir", getStringPropertyValue(ID_OUTPUT_DIR));
		// ixmMode is not configurable: every spec from this handler carries false.
		jobSpec.addArg("ixmMode",
				String.valueOf(Boolean.FALSE));
		jobSpec.addArg("minBktTag",
				getStringPropertyValue(ID_MIN_BKT_TAG));
		jobSpec.addArg("maxBktTag",
				getStringPropertyValue(ID_MAX_BKT_TAG));
		// The record number bounds, like the bucket tags above, are passed as raw property strings
		// without any parsing here.
		jobSpec.addArg("minMemRecno",
				getStringPropertyValue(ID_MIN_MEMRECNO));
		jobSpec.addArg("maxMemRecno",
				getStringPropertyValue(ID_MAX_MEMRECNO));
		jobSpec.addArg("nBktParts",
				getStringPropertyValue(ID_BKT_PARTITIONS));
		jobSpec.addArg("nMemParts",
				getStringPropertyValue(ID_MEM_PARTITIONS));
		jobSpec.addArg("blkSize",
				getStringPropertyValue(ID_BLK_SIZE));
		jobSpec.addArg("buffSize",
				getStringPropertyValue(ID_BUFF_SIZE));
		// bxmQryd is always sent as true or false; minQryRole and nQryParts follow only when it is
		// true.
		if (getBooleanPropertyValue(ID_GEN_BXM_QRYD))
		{
			jobSpec.addArg("bxmQryd", String.valueOf(Boolean.TRUE));
			jobSpec.addArg("minQryRole",
					getStringPropertyValue(ID_MIN_QRY_ROLE));
			jobSpec.addArg("nQryParts",
					getStringPropertyValue(ID_QRY_PARTITIONS));
		}
		else
		{
			jobSpec.addArg("bxmQryd", String.valueOf(Boolean.FALSE));
		}
		jobSpec.setName(name);
		return jobSpec;
	}

}
