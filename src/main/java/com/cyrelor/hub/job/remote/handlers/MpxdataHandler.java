/*
 * Builds the JobSpec for an MpxdataJob, whose arguments depend on the interaction code. init
 * stores the name and project directory and passes the XML element with this handler to
 * DefaultJobDecoder.decode. getJobSpec then reads the decoded properties: it sends put options for
 * MEMPUT, or member-type, output and partition options for any other code, and then the arguments
 * common to both. getUNLSegments assembles the comma-separated segment list used when UNL output
 * is requested.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpxdataJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class MpxdataHandler extends PropertyObject implements IJobHandler {

	public static final String	copyright = "Licensed Materials -- Property of Acme Holdings\n" +
			"(c) Copyright Acme Holdings 2013, 2014\n" +
			"US Government Users Restricted Rights - Use, duplication or" +
			" disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	public static final String ID_APPEND = "append";
	public static final String ID_MEM_MODE = "memMode";
	public static final String ID_PUT_TYPE = "putType";
	public static final String ID_AUDHEAD = "audhead";
	public static final String ID_INP_FILE = "inpFile";
	public static final String ID_ALL_RECORDS = "allRecords";
	public static final String ID_MAX_RECS = "maxRecs";
	public static final String ID_RPT_RECS = "rptRecs";
	public static final String ID_INPUT_TYPE = "inputType";
	public static final String ID_REC_SIZE = "recSize";
	public static final String ID_FLD_DELIM = "fldDelim";
	public static final String ID_CONFIG = "config";
	public static final String ID_CONFIG_FILEDATA = "configFiledata";
	public static final String ID_SKIP_RECS = "skipRecs";
	public static final String ID_AUD_RECNO = "audRecno";
	public static final String ID_MEM_RECNO = "memRecno";
	public static final String ID_DONT_STOP = "dontStop";
	public static final String ID_MAX_ERRS = "maxErrs";
	public static final String ID_REJ_FILE = "rejFile";

	public static final String ID_IXN_CODE = "ixnCode";
	public static final String ID_MEMTYPE = "memberType";
	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_GEN_UNL = "genUNL";
	public static final String ID_GEN_BIN = "genBIN";
	public static final String ID_GEN_BKT_UNL = "genBktUNL";
	public static final String ID_GEN_CMP_UNL = "genCmpUNL";
	public static final String ID_GEN_QRY_UNL = "genQryUNL";
	public static final String ID_UNL_OUTPUT_SEGS = "unlOutputSegments";
	public static final String ID_UNL_OUTPUT_DIR = "unlOutputDir";
	public static final String ID_BXM_OUTPUT_DIR = "bxmOutputDir";
	public static final String ID_BUFFER_SIZE = "bufferSize";
	public static final String ID_MEM_PARTITIONS = "memberPartitions";
	public static final String ID_BKT_PARTITIONS = "bucketPartitions";
	public static final String ID_MIN_BKT_TAG = "minBucketTag";
	public static final String ID_MAX_BKT_TAG = "maxBucketTag";
	public static final String ID_SET_ENT_PRIOR = "entPrior";
	public static final String ID_ENCODING = "encoding";
	public static final String ID_GEN_BXM_QRYD = "genBxmQryd";
	public static final String ID_MIN_QRY_ROLE = "minQryRole";
	public static final String ID_QRY_PARTITIONS = "queryPartitions";

	/**
	 * Only INPUT_TYPE_FIXED is tested; any other input type, delimited or not, sends a field
	 * delimiter instead of a record size.
	 */
	public static final String INPUT_TYPE_FIXED = "fixed";
	public static final String INPUT_TYPE_DELIMITED = "delimited";
	public static final String INPUT_TYPE_UNKNOWN = "unknown";

	/**
	 * Only IXN_MEMPUT selects the put branch in getJobSpec; MEMCOMPUTE and any other code take the
	 * other branch.
	 */
	public static final String IXN_MEMCOMPUTE = "MEMCOMPUTE";
	public static final String IXN_MEMPUT = "MEMPUT";
	/**
	 * A member type equal to ALL is left out of the arguments, so the job receives no memType
	 * argument for it.
	 */
	public static final String MEMTYPE_ALL = "ALL";

	private String		name;
	private File		projectDir;

	public MpxdataHandler() {
		super();
	}

	@Override
	public void init(String name, Element e, String projectDir) {
		this.name = name;
		this.projectDir = new File(projectDir);
		DefaultJobDecoder.decode(e, this);
	}

	/**
	 * Joins segment names with commas in a fixed order: membktd, memcmpd and memqryd for whichever
	 * of the three flags are set, then the free-form unlOutputSegments text. For example, bucket
	 * and query flags set with extra text x give membktd,memqryd,x; no flags with x give x;
	 * nothing set gives an empty string.
	 */
	private String getUNLSegments() {
		String outSegs = "";
		if (getBooleanPropertyValue(ID_GEN_BKT_UNL)) {
			outSegs = outSegs += "membktd";
		}
		if (getBooleanPropertyValue(ID_GEN_CMP_UNL)) {
			if (outSegs.length() > 0) {
				outSegs += ",";
			}
			outSegs += "memcmpd";
		}
		if (getBooleanPropertyValue(ID_GEN_QRY_UNL)) {
			if (outSegs.length() > 0) {
				outSegs += ",";
			}
			outSegs += "memqryd";
		}
		String attrSegs = getStringPropertyValue(ID_UNL_OUTPUT_SEGS);
		// The null and length check means an absent or empty extra list adds nothing, and a comma
		// is inserted only when something comes before it.
		if (attrSegs != null && attrSegs.length() > 0) {
			if (outSegs.length() > 0) {
				outSegs += ",";
				outSegs += attrSegs;
			} else {
				outSegs = attrSegs;
			}
		}
		return outSegs;
	}

	@Override
	public JobSpec getJobSpec() {
		JobSpec jobSpec = new JobSpec();

		jobSpec.setJobType(MpxdataJob.class.getName());

		jobSpec.addArg("ixnCode", getStringPropertyValue(ID_IXN_CODE));
		// For MEMPUT only the put mode, put type and entity priority are sent; none of the
		// member-type, output or partition arguments below are added.
		if (getStringPropertyValue(ID_IXN_CODE).equals(IXN_MEMPUT)) {
			jobSpec.addArg("memMode", getStringPropertyValue(ID_MEM_MODE));
			jobSpec.addArg("putType", getStringPropertyValue(ID_PUT_TYPE));
			jobSpec.addArg("entPrior", getStringPropertyValue(ID_SET_ENT_PRIOR));

		} else {
			String memtype = getStringPropertyValue(ID_MEMTYPE);
			if (!MEMTYPE_ALL.equals(memtype)) {
				jobSpec.addArg("memType", memtype);
			}

			// The UNL directory and segment list go out only when UNL output is on. The segment
			// list may be empty if no segment flag or extra text is set.
			if (getBooleanPropertyValue(ID_GEN_UNL)) {
				jobSpec.addArg("unlOutDir", getStringPropertyValue(ID_UNL_OUTPUT_DIR));
				jobSpec.addArg("unlOutSegs", getUNLSegments());
			}
			if (getBooleanPropertyValue(ID_GEN_BIN)) {
				jobSpec.addArg("bxmOutDir", getStringPropertyValue(ID_BXM_OUTPUT_DIR));

				// When binary output is on, bxmQryd is always sent, as true or false; the query
				// role and query partition count are sent only with true.
				if (getBooleanPropertyValue(ID_GEN_BXM_QRYD)) {
					jobSpec.addArg("bxmQryd", String.valueOf(Boolean.TRUE));
					jobSpec.addArg("minQryRole", getStringPropertyValue(ID_MIN_QRY_ROLE));
					jobSpec.addArg("nQryParts", getStringPropertyValue(ID_QRY_PARTITIONS));
				} else {
					jobSpec.addArg("bxmQryd", String.valueOf(Boolean.FALSE));
				}

			}
			jobSpec.addArg("minBktTag", getStringPropertyValue(ID_MIN_BKT_TAG));
			jobSpec.addArg("maxBktTag", getStringPropertyValue(ID_MAX_BKT_TAG));
			jobSpec.addArg("nBktParts", getStringPropertyValue(ID_BKT_PARTITIONS));
			jobSpec.addArg("nMemParts", getStringPropertyValue(ID_MEM_PARTITIONS));
			jobSpec.addArg("audRecno", getStringPropertyValue(ID_AUD_RECNO));
			jobSpec.addArg("memRecno", getStringPropertyValue(ID_MEM_RECNO));
			jobSpec.addArg("audhead", String.valueOf(getBooleanPropertyValue(ID_AUDHEAD)));
		}
		jobSpec.addArg("buffSize", getStringPropertyValue(ID_BUFFER_SIZE));
		jobSpec.addArg("encoding", getStringPropertyValue(ID_ENCODING));

		// Setting allRecords drops the maxRecs argument instead of sending a value, so no maxRecs
		// reaches the job.
		if (!getBooleanPropertyValue(ID_ALL_RECORDS)) {
			jobSpec.addArg("maxRecs", getStringPropertyValue(ID_MAX_RECS));
		}
		if (getStringPropertyValue(ID_INPUT_TYPE).equals(INPUT_TYPE_FIXED)) {
			jobSpec.addArg("recSize", getStringPropertyValue(ID_REC_SIZE));
		} else {
			jobSpec.addArg("fldDelim", getStringPropertyValue(ID_FLD_DELIM));
		}

		if (!getBooleanPropertyValue(ID_DONT_STOP)) {
			jobSpec.addArg("maxErrs", getStringPropertyValue(ID_MAX_ERRS));
		}

		// A non-empty reject file is sent both as an argument and as spec metadata. rejOutDir and
		// rejOutDir_FILE_NAMES below are added even when it is empty.
		if (getStringPropertyValue(ID_REJ_FILE).length() > 0) {
			jobSpec.addArg("rejFile", getStringPropertyValue(ID_REJ_FILE));
			jobSpec.addMetadata("rejFile", getStringPropertyValue(ID_REJ_FILE));
		}
		jobSpec.addArg("inpFile", getStringPropertyValue(ID_INP_FILE));
		jobSpec.addArg("skipRecs", getStringPropertyValue(ID_SKIP_RECS));
		jobSpec.addArg("rptRecs", getStringPropertyValue(ID_RPT_RECS));
		jobSpec.addArg("config", getStringPropertyValue(ID_CONFIG));
		jobSpec.addArg("config_FILE_DATA", getStringPropertyValue(ID_CONFIG_FILEDATA));
		jobSpec.addArg("append", String.valueOf(getBooleanPropertyValue(ID_APPEND)));

		// The reject output directory is fixed at the current directory, and the reject file name
		// is given separately.
		jobSpec.addArg("rejOutDir", ".");
		jobSpec.addArg("rejOutDir_FILE_NAMES", getStringPropertyValue(ID_REJ_FILE));

		jobSpec.addArg("encoding", getStringPropertyValue(ID_ENCODING));
		// The encoding property is also sent as the reject file encoding, so both share one value.
		jobSpec.addArg("rejOutDir_FILE_ENCODING", getStringPropertyValue(ID_ENCODING));
		jobSpec.setName(name);
		return jobSpec;
	}
}
