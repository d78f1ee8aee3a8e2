/*
 * Builds a JobSpec for MpxfsdvdJob from properties that DefaultJobDecoder loads during init, which
 * must run before getJobSpec because it also sets the job name. Unload output and binary output
 * are each optional. Unload output adds an output directory plus a segment list that
 * getUNLSegments assembles from three flags. Binary output adds its directory and, when query data
 * is enabled, query role and partition settings. Input, encoding, bucket range, partition and
 * buffer settings are passed through on every call.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxfsdvdJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Builds the job spec for an MPXFSDVD job. The classic unload segments tag
 * string is built from the current output scope settings (genBktUNL,
 * genCmpUNL, genQryUNL).
 */
@SuppressWarnings({"unused"})
public class MpxfsdvdHandler extends PropertyObject implements IJobHandler
{
	public final static String copyright =
			"Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	// Property keys read from the decoded configuration; the job argument names are the separate
	// literals used in getJobSpec.
	public static final String ID_MEMTYPE = "memberType";
	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_GEN_UNL = "genUNL";
	public static final String ID_GEN_BIN = "genBIN";
	public static final String ID_GEN_BKT_UNL = "genBktUNL";
	public static final String ID_GEN_CMP_UNL = "genCmpUNL";
	public static final String ID_GEN_QRY_UNL = "genQryUNL";
	public static final String ID_UNL_INPUT_DIR = "unlInputDir";
	public static final String ID_UNL_INPUT_SEGS = "unlInputSegments";
	public static final String ID_UNL_OUTPUT_DIR = "unlOutputDir";
	public static final String ID_BXM_OUTPUT_DIR = "bxmOutputDir";
	public static final String ID_BUFFER_SIZE = "bufferSize";
	public static final String ID_MEM_PARTITIONS = "memberPartitions";
	public static final String ID_BKT_PARTITIONS = "bucketPartitions";
	public static final String ID_MIN_BKT_TAG = "minBucketTag";
	public static final String ID_MAX_BKT_TAG = "maxBucketTag";
	public static final String ID_ENCODING = "encoding";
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

	/**
	 * Generate classic style comma delimited unload segment tags based on
	 * whether or not the following properties are true: <br><ul>
	 * <li>genBktUNL</li>
	 * <li>genCmpUNL</li>
	 * <li>genQryUNL</li>
	 * </ul>
	 * @return the comma delimited segment tags, empty if none is enabled
	 */
	private String getUNLSegments()
	{
		// Segments are appended in the fixed order bucket, compare, query, and a comma is added
		// only when something already precedes. So with bucket off and compare and query on, the
		// result is memcmpd,memqryd with no leading comma.
		String outSegs = "";
		if (getBooleanPropertyValue(ID_GEN_BKT_UNL))
		{
			outSegs += "membktd";
		}
		if (getBooleanPropertyValue(ID_GEN_CMP_UNL))
		{
			if (outSegs.length() > 0)
			{
				outSegs += ",";
			}
			outSegs += "memcmpd";
		}
		if (getBooleanPropertyValue(ID_GEN_QRY_UNL))
		{
			if (outSegs.length() > 0)
			{
				outSegs += ",";
			}
			outSegs += "memqryd";
		}
		return (outSegs);
	}

	@Override
	public JobSpec getJobSpec()
	{
		JobSpec jobSpec = new JobSpec();
		jobSpec.setJobType(MpxfsdvdJob.class.getName());
		String memtype = getStringPropertyValue(ID_MEMTYPE);

		// If the configured property is "ALL", memType is not set so that
		// MPXFSDVD does all member types.
		if (!MEMTYPE_ALL.equals(memtype))
		{
			// The comparison is exact and case-sensitive, so all in lower case is passed through
			// as a member type. Putting the constant on the left of equals keeps a null memtype
			// from throwing at that test.
			jobSpec.addArg("memType", memtype);
		}
		if (getBooleanPropertyValue(ID_GEN_UNL))
		{
			jobSpec.addArg("unlOutDir",
					getStringPropertyValue(ID_UNL_OUTPUT_DIR));
			// If all three segment flags are off, this passes an empty string as unlOutSegs rather
			// than leaving the argument out.
			jobSpec.addArg("unlOutSegs", this.getUNLSegments());
		}
		if (getBooleanPropertyValue(ID_GEN_BIN))
		{
			jobSpec.addArg("bxmOutDir",
					getStringPropertyValue(ID_BXM_OUTPUT_DIR));
			// When binary output is on, bxmQryd is always present as true or false; minQryRole and
			// nQryParts are added only in the true case.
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
		}
		// These arguments are added on every path, regardless of the genUNL and genBIN flags.
		jobSpec.addArg("unlInpDir",
				getStringPropertyValue(ID_UNL_INPUT_DIR));
		jobSpec.addArg("unlInpSegs",
				getStringPropertyValue(ID_UNL_INPUT_SEGS));
		jobSpec.addArg("encoding", getStringPropertyValue(ID_ENCODING));
		jobSpec.addArg("minBktTag",
				getStringPropertyValue(ID_MIN_BKT_TAG));
		jobSpec.addArg("maxBktTag",
				getStringPropertyValue(ID_MAX_BKT_TAG));
		jobSpec.addArg("nBktParts",
				getStringPropertyValue(ID_BKT_PARTITIONS));
		jobSpec.addArg("nMemParts",
				getStringPropertyValue(ID_MEM_PARTITIONS));
		jobSpec.addArg("buffSize",
				getStringPropertyValue(ID_BUFFER_SIZE));
		jobSpec.setName(name);
		return jobSpec;
	}

}
