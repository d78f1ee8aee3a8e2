/*
 * Builds the JobSpec for a load run from properties decoded off an XML element. init stores the
 * job name and project directory, then passes the element and this handler to
 * DefaultJobDecoder.decode. getJobSpec afterwards reads the properties through the getters
 * inherited from PropertyObject and turns them into a job type, named arguments and the spec name.
 * Calling getJobSpec before init leaves the spec name null.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MadentloadJob;
import com.cyrelor.hub.job.process.MadhubloadJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class MadunlloadHandler extends PropertyObject implements IJobHandler {

	public static final String	copyright = "Licensed Materials -- Property of Acme Holdings\n" +
			"(c) Copyright Acme Holdings 2013, 2014\n" +
			"US Government Users Restricted Rights - Use, duplication or" +
			" disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	/**
	 * Property keys looked up through the inherited getters. The argument names passed to addArg
	 * are written out separately in getJobSpec, so renaming a key here does not rename the
	 * argument.
	 */
	public static final String ID_OBJCODE = "objCode";
	public static final String ID_INPUT_DIR = "unlDir";
	public static final String ID_MODE = "mode";
	public static final String ID_USEINT = "useint";
	public static final String ID_REMOTE = "remote";
	public static final String ID_MAX_ERRS = "maxErrs";
	public static final String ID_COMMIT_SIZE = "commitSize";
	public static final String ID_OTHER_ARGS = "otherArgs";
	public static final String ID_NO_EXEC = "noExec";
	public static final String ID_VERBOSE = "verbose";
	public static final String ID_ENCODING = "encoding";
	public static final String ID_TABLE_LIST = "tabList";
	public static final String ID_DONT_STOP = "dontStop";
	public static final String ID_MEMTYPE = "memberType";
	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_RPT_PFX = "rptPfx";

	/**
	 * Only OBJCODE_ENTITY is tested in getJobSpec; any other object code, including these, is
	 * passed through unchanged as the objCode argument.
	 */
	public static final String OBJCODE_MEMBER = "MEM";
	public static final String OBJCODE_ENTITY = "ENT";
	public static final String OBJCODE_AUDIT = "AUD";
	public static final String OBJCODE_RELATIONSHIP = "REL";
	public static final String OBJCODE_TAG = "TAG";
	public static final String OBJCODE_DICTIONARY = "DIC";
	public static final String OBJCODE_HISTORY = "HST";

	/**
	 * Values compared against the mode property. The matching one becomes a flag argument of the
	 * same name set to true, and an unmatched mode adds no mode flag at all.
	 */
	public static final String MODE_ONEPASS = "onepass";
	public static final String MODE_TRUNCATE = "truncate";
	public static final String MODE_LOADDATA = "loaddata";
	public static final String MODE_INDEX = "index";

	private String		name;
	private File		projectDir;

	public MadunlloadHandler() {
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

		// An ENT object code selects the entity job, which gets the entity type instead of an
		// objCode argument; for example objCode MEM selects MadhubloadJob with objCode=MEM.
		if (getPropertyValue(ID_OBJCODE).equals(OBJCODE_ENTITY)) {
			jobSpec.setJobType(MadentloadJob.class.getName());
			jobSpec.addArg("entType", getStringPropertyValue(ID_ENTTYPE));
		}
		else {
			jobSpec.setJobType(MadhubloadJob.class.getName());
			jobSpec.addArg("objCode", getStringPropertyValue(ID_OBJCODE));
		}

		// The branches are exclusive, so at most one of onepass, truncate, loaddata or index is
		// added; for example mode truncate yields truncate=true only.
		if (getPropertyValue(ID_MODE).equals(MODE_ONEPASS)) {
			jobSpec.addArg("onepass", String.valueOf(Boolean.TRUE));
		} else if (getPropertyValue(ID_MODE).equals(MODE_TRUNCATE)) {
			jobSpec.addArg("truncate", String.valueOf(Boolean.TRUE));
		} else if (getPropertyValue(ID_MODE).equals(MODE_LOADDATA)) {
			jobSpec.addArg("loaddata", String.valueOf(Boolean.TRUE));
		} else if (getPropertyValue(ID_MODE).equals(MODE_INDEX)) {
			jobSpec.addArg("index", String.valueOf(Boolean.TRUE));
		}

		jobSpec.addArg("unlDir", getStringPropertyValue(ID_INPUT_DIR));
		jobSpec.addArg("useint", String.valueOf(getBooleanPropertyValue(ID_USEINT)));
		jobSpec.addArg("remote", String.valueOf(getBooleanPropertyValue(ID_REMOTE)));
		jobSpec.addArg("noExec", String.valueOf(getBooleanPropertyValue(ID_NO_EXEC)));
		jobSpec.addArg("verbose", String.valueOf(getBooleanPropertyValue(ID_VERBOSE)));
		jobSpec.addArg("otherArgs", getStringPropertyValue(ID_OTHER_ARGS));
		jobSpec.addArg("encoding", getStringPropertyValue(ID_ENCODING));
		jobSpec.addArg("tabList", getStringPropertyValue(ID_TABLE_LIST));
		// Only a commit size of exactly "0" omits the argument; because this is a string compare,
		// a value such as "00" is still passed.
		if (!getStringPropertyValue(ID_COMMIT_SIZE).equals("0")) {
			jobSpec.addArg("commitSize", getStringPropertyValue(ID_COMMIT_SIZE));
		}
		// maxErrs is sent only when dontStop is false, so dontStop=true leaves the job with no
		// maxErrs argument.
		if (!getBooleanPropertyValue(ID_DONT_STOP)) {
			jobSpec.addArg("maxErrs", getStringPropertyValue(ID_MAX_ERRS));
		}

		jobSpec.setName(name);
		return jobSpec;
	}
}
