/*
 * Turns the properties decoded from a job's XML element into a JobSpec for MpxfreqJob. init must
 * be called first, because it records the job name and hands the element to DefaultJobDecoder with
 * this handler as target. getJobSpec then reads properties through the inherited PropertyObject
 * accessors. The type property picks entity or member arguments, and modeType picks one of three
 * mode argument sets. The directory, thread, partition, hash, paging and encoding settings are
 * passed through as strings.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxfreqJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Builds the job spec for an MPXFREQ job from the configured properties.
 */
@SuppressWarnings("unused")
public class MpxfreqHandler extends PropertyObject implements IJobHandler
{
	public final static String copyright =
			"Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Property keys looked up in the decoded configuration. The argument names handed to the job
	 * are separate literals in getJobSpec, so changing a key here does not rename the job
	 * argument.
	 */
	public static final String ID_TYPE = "type";
	public static final String ID_MEMTYPE = "memberType";
	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_MODE_TYPE = "modeType";
	public static final String ID_BXM_INPUT_DIR = "bxmInputDir";
	public static final String ID_FRQ_OUTPUT_DIR = "frqOutputDir";
	public static final String ID_NUM_THREADS = "numThreads";
	public static final String ID_NUM_MEM_PARTS = "memParts";
	public static final String ID_FILTER_BY_SRC = "filterBySrcCode";
	public static final String ID_REF_SRC_CODE = "refSrcCode";
	public static final String ID_ENCODING = "encoding";
	public static final String ID_HASH_1_CNT = "hash1Cnt";
	public static final String ID_HASH_2_CNT = "hash2Cnt";
	public static final String ID_HASH_12_PCT = "h12CvPct";
	public static final String ID_AUDRECNO = "audRecno";
	public static final String ID_PAGESIZE = "pageSize";
	public static final String ID_CMP_FREQ_SQL = "cmpFreqSql";
	public static final String ID_CMP_FREQ_UNL = "cmpFreqUnl";
	public static final String ID_BKT_FREQ_SQL = "bktFreqSql";
	public static final String ID_BKT_FREQ_UNL = "bktFreqUnl";
	/**
	 * Values compared against the type and modeType properties with String.equals, so matching is
	 * exact and case-sensitive.
	 */
	public static final String TYPE_MEMBER = "member";
	public static final String TYPE_ENTITY = "entity";
	public static final String TYPE_ANONMODE = "anonMode";
	public static final String TYPE_RAWMODE = "rawMode";
	public static final String TYPE_FBBMODE = "fbbMode";
	public static final String TYPE_WGTMODE = "wgtMode";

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
		jobSpec.setJobType(MpxfreqJob.class.getName());
		// Only the exact value entity selects the entity branch; member or any other value sends
		// memberType instead. The chosen type is also stored as metadata under the same property
		// key.
		if (getPropertyValue(ID_TYPE).equals(TYPE_ENTITY))
		{
			jobSpec.addArg("entType",
					getStringPropertyValue(ID_ENTTYPE));
			jobSpec.addMetadata(ID_ENTTYPE,
					getStringPropertyValue(ID_ENTTYPE));
		}
		else
		{
			jobSpec.addArg("memType",
					getStringPropertyValue(ID_MEMTYPE));
			jobSpec.addMetadata(ID_MEMTYPE,
					getStringPropertyValue(ID_MEMTYPE));
		}
		// rawMode and fbbMode each add their own pair of boolean flags, which String.valueOf
		// renders as true or false. Any other value, anonMode included, falls to the last branch
		// and records wgtMode as metadata.
		if (getPropertyValue(ID_MODE_TYPE).equals(TYPE_RAWMODE))
		{
			jobSpec.addArg("rawMode", String.valueOf(Boolean.TRUE));
			jobSpec.addMetadata(ID_MODE_TYPE, TYPE_RAWMODE);
			jobSpec.addArg("cmpFreqSql",
					String.valueOf(getBooleanPropertyValue(
					ID_CMP_FREQ_SQL)));
			jobSpec.addArg("cmpFreqUnl",
					String.valueOf(getBooleanPropertyValue(
					ID_CMP_FREQ_UNL)));
		}
		else if (getPropertyValue(ID_MODE_TYPE).equals(TYPE_FBBMODE))
		{
			jobSpec.addArg("fbbMode", String.valueOf(Boolean.TRUE));
			jobSpec.addMetadata(ID_MODE_TYPE, TYPE_FBBMODE);
			jobSpec.addArg("bktFreqSql",
					String.valueOf(getBooleanPropertyValue(
					ID_BKT_FREQ_SQL)));
			jobSpec.addArg("bktFreqUnl",
					String.valueOf(getBooleanPropertyValue(
					ID_BKT_FREQ_UNL)));
		}
		else
		{
			jobSpec.addArg("wgtMode", String.valueOf(Boolean.TRUE));
			jobSpec.addMetadata(ID_MODE_TYPE, TYPE_WGTMODE);
		}
		jobSpec.addArg("bxmInpDir",
				getStringPropertyValue(ID_BXM_INPUT_DIR));
		jobSpec.addArg("frqOutDir",
				getStringPropertyValue(ID_FRQ_OUTPUT_DIR));
		jobSpec.addArg("nThreads",
				getStringPropertyValue(ID_NUM_THREADS));
		jobSpec.addArg("nMemParts",
				getStringPropertyValue(ID_NUM_MEM_PARTS));
		jobSpec.addArg("hash1Cnt",
				getStringPropertyValue(ID_HASH_1_CNT));
		jobSpec.addArg("hash2Cnt",
				getStringPropertyValue(ID_HASH_2_CNT));
		jobSpec.addArg("h12CvPct",
				getStringPropertyValue(ID_HASH_12_PCT));
		jobSpec.addArg("pageSize",
				getStringPropertyValue(ID_PAGESIZE));
		jobSpec.addArg("audRecno",
				getStringPropertyValue(ID_AUDRECNO));
		// refSrcCode is sent only when source filtering is on. Otherwise the job gets no
		// refSrcCode argument at all, whatever that property holds.
		if (getBooleanPropertyValue(ID_FILTER_BY_SRC))
		{
			jobSpec.addArg("refSrcCode",
					getStringPropertyValue(ID_REF_SRC_CODE));
		}
		// A fixed comma-separated pair of unload file names goes under an argument prefixed
		// frqOutDir_. The same encoding value is then given both as the general encoding and as
		// the encoding for those files.
		jobSpec.addArg("frqOutDir_FILE_NAMES",
				"mpi_strhead.unl,mpi_strfreq.unl");
		jobSpec.addArg("encoding", getStringPropertyValue(ID_ENCODING));
		jobSpec.addArg("frqOutDir_FILE_ENCODING",
				getStringPropertyValue(ID_ENCODING));
		jobSpec.setName(name);
		return jobSpec;
	}

}
