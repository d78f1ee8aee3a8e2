/*
 * Builds a JobSpec for MpxlinkJob from a BXM input directory and properties that DefaultJobDecoder
 * fills in during init. init must run first because it also sets the job name. Most switches are
 * passed unconditionally as true or false strings. BXM output, entBktd bucket output, the entRecno
 * value and the audHead record numbers are each added only when their guarding setting allows.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxlinkJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Run MPXLINK against pre-existing BXMs.
 */
@SuppressWarnings("unused")
public class MpxlinkHandler extends PropertyObject implements IJobHandler
{
	public final static String copyright =
			"Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Property keys read from the decoded configuration. Several keys match their job argument
	 * names, but getJobSpec uses separate literals, so editing one does not change the other.
	 */
	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_BXM_INPUT_DIR = "bxmInputDir";
	public static final String ID_UNL_OUTPUT_DIR = "unlOutputDir";
	public static final String ID_GEN_BXM = "genBXM";
	public static final String ID_BXM_OUTPUT_DIR = "bxmOutDir";
	public static final String ID_N_MEM_PARTS = "nMemParts";
	public static final String ID_N_MXM_PARTS = "nMxmParts";
	public static final String ID_BXM_DIFF = "bxmDiff";
	public static final String ID_BXM_SAME = "bxmSame";
	public static final String ID_BXM_XEIA = "bxmXeia";
	public static final String ID_BXM_PD = "bxmPD";
	public static final String ID_BXM_PL = "bxmPL";
	public static final String ID_BXM_RI = "bxmRI";
	public static final String ID_BXM_RULE = "bxmRule";
	public static final String ID_BXM_LINK = "bxmLink";
	public static final String ID_BXM_TASK = "bxmTask";
	public static final String ID_BXM_RVID = "bxmRvid";
	public static final String ID_ENT_LINK = "entLink";
	public static final String ID_ENT_XEIA = "entXeia";
	public static final String ID_ENT_XTSK = "entXtsk";
	public static final String ID_TSK_SETS = "tskSets";
	public static final String ID_TSK_RELATED_MEMBERS = "tskRelatedMembers";
	public static final String ID_STRICT = "strict";
	public static final String ID_ENT_RECNO = "entRecno";
	public static final String ID_AUD_RECNO = "audRecno";
	public static final String ID_USR_RECNO = "usrRecno";
	public static final String ID_IXN_RECNO = "ixnRecno";
	public static final String ID_EVT_TYPENO = "evtTypeno";
	public static final String ID_AUDHEAD = "audHead";
	public static final String ID_BKT_OUTPUT_DIR = "bktOutDir";
	public static final String ID_GEN_ENTBKTD = "entBktd";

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
		jobSpec.setJobType(MpxlinkJob.class.getName());
		jobSpec.addArg("entType", getStringPropertyValue(ID_ENTTYPE));
		jobSpec.addArg("bxmInpDir", getStringPropertyValue(ID_BXM_INPUT_DIR));
		jobSpec.addArg("unlOutDir", getStringPropertyValue(ID_UNL_OUTPUT_DIR));
		// Each boolean switch is always sent, converted by String.valueOf to true or false, so the
		// job receives an explicit false rather than a missing argument.
		jobSpec.addArg("bxmDiff",
				String.valueOf(getBooleanPropertyValue(ID_BXM_DIFF)));
		jobSpec.addArg("bxmSame",
				String.valueOf(getBooleanPropertyValue(ID_BXM_SAME)));
		jobSpec.addArg("bxmXeia",
				String.valueOf(getBooleanPropertyValue(ID_BXM_XEIA)));
		jobSpec.addArg("bxmPD",
				String.valueOf(getBooleanPropertyValue(ID_BXM_PD)));
		jobSpec.addArg("bxmPL",
				String.valueOf(getBooleanPropertyValue(ID_BXM_PL)));
		jobSpec.addArg("bxmRI",
				String.valueOf(getBooleanPropertyValue(ID_BXM_RI)));
		jobSpec.addArg("bxmRule",
				String.valueOf(getBooleanPropertyValue(ID_BXM_RULE)));
		jobSpec.addArg("bxmLink",
				String.valueOf(getBooleanPropertyValue(ID_BXM_LINK)));
		jobSpec.addArg("bxmTask",
				String.valueOf(getBooleanPropertyValue(ID_BXM_TASK)));
		jobSpec.addArg("bxmRvid",
				String.valueOf(getBooleanPropertyValue(ID_BXM_RVID)));
		jobSpec.addArg("entLink",
				String.valueOf(getBooleanPropertyValue(ID_ENT_LINK)));
		jobSpec.addArg("entXeia",
				String.valueOf(getBooleanPropertyValue(ID_ENT_XEIA)));
		jobSpec.addArg("entXtsk",
				String.valueOf(getBooleanPropertyValue(ID_ENT_XTSK)));
		jobSpec.addArg("tskSets",
				String.valueOf(getBooleanPropertyValue(ID_TSK_SETS)));
		jobSpec.addArg("tskRelatedMembers",
				String.valueOf(getBooleanPropertyValue(ID_TSK_RELATED_MEMBERS)));
		jobSpec.addArg("strict",
				String.valueOf(getBooleanPropertyValue(ID_STRICT)));
		// audHead is sent as a flag here and also gates the four record number arguments further
		// down.
		jobSpec.addArg("audHead",
				String.valueOf(getBooleanPropertyValue(ID_AUDHEAD)));
		jobSpec.addArg("nMemParts",
				getStringPropertyValue(ID_N_MEM_PARTS));
		jobSpec.addArg("nMxmParts",
				getStringPropertyValue(ID_N_MXM_PARTS));
		// bxmOutDir is sent only when genBXM is on; genBXM itself is never passed to the job.
		if (getBooleanPropertyValue(ID_GEN_BXM))
		{
			jobSpec.addArg("bxmOutDir",
					getStringPropertyValue(ID_BXM_OUTPUT_DIR));
		}
		// entBktd is added only when true, so its value is always true. When the setting is off,
		// neither entBktd nor bktOutDir is sent.
		if (getBooleanPropertyValue(ID_GEN_ENTBKTD))
		{
			jobSpec.addArg("entBktd",
					String.valueOf(getBooleanPropertyValue(ID_GEN_ENTBKTD)));
			jobSpec.addArg("bktOutDir",
					getStringPropertyValue(ID_BKT_OUTPUT_DIR));
		}
		// entRecno must be non-empty and parse to a value above zero, so 0 or a negative number is
		// left out without notice. Text that is not a valid long, such as 12a, makes Long.valueOf
		// throw NumberFormatException and stops the spec from being built.
		String entRecno = getStringPropertyValue(ID_ENT_RECNO);
		if (entRecno.length() > 0 &&
				Long.valueOf(entRecno).longValue()
				> 0L
				&& Long.valueOf(entRecno).longValue()
				<= Long.MAX_VALUE)
		{
			jobSpec.addArg("entRecno",
					getStringPropertyValue(ID_ENT_RECNO));
		}
		// With audHead off, audRecno, usrRecno, ixnRecno and evtTypeno are not sent, even if they
		// are configured.
		if (getBooleanPropertyValue(ID_AUDHEAD))
		{
			jobSpec.addArg("audRecno",
					getStringPropertyValue(ID_AUD_RECNO));
			jobSpec.addArg("usrRecno",
					getStringPropertyValue(ID_USR_RECNO));
			jobSpec.addArg("ixnRecno",
					getStringPropertyValue(ID_IXN_RECNO));
			jobSpec.addArg("evtTypeno",
					getStringPropertyValue(ID_EVT_TYPENO));
		}
		// The name comes from init; calling getJobSpec before init leaves it null.
		jobSpec.setName(name);
		return jobSpec;
	}

}
