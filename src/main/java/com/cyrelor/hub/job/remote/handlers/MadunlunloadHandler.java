/*
 * Builds the JobSpec for an unload run, much like the load handler but without mode, error-limit
 * or interface options. init records the name and project directory and hands the XML element with
 * this handler to DefaultJobDecoder.decode. getJobSpec then reads the decoded properties back
 * through the PropertyObject getters to choose the job class and fill in its arguments.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MadentunloadJob;
import com.cyrelor.hub.job.process.MadhubunloadJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class MadunlunloadHandler extends PropertyObject implements IJobHandler {

	public static final String	copyright = "Licensed Materials -- Property of Acme Holdings\n" +
			"(c) Copyright Acme Holdings 2013, 2014\n" +
			"US Government Users Restricted Rights - Use, duplication or" +
			" disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	public static final String ID_OBJCODE = "objCode";
	public static final String ID_OUTPUT_DIR = "unlDir";
	public static final String ID_MODE = "mode";
	public static final String ID_COMMIT_SIZE = "commitSize";
	public static final String ID_NO_EXEC = "noExec";
	public static final String ID_VERBOSE = "verbose";
	public static final String ID_ENCODING = "encoding";
	public static final String ID_TABLE_LIST = "tabList";
	public static final String ID_MEMTYPE = "memberType";
	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_RPT_PFX = "rptPfx";

	public static final String OBJCODE_MEMBER = "MEM";
	public static final String OBJCODE_ENTITY = "ENT";
	public static final String OBJCODE_AUDIT = "AUD";
	public static final String OBJCODE_RELATIONSHIP = "REL";
	public static final String OBJCODE_TAG = "TAG";
	public static final String OBJCODE_DICTIONARY = "DIC";
	public static final String OBJCODE_HISTORY = "HST";

	private String		name;
	private File		projectDir;

	public MadunlunloadHandler() {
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

		// Only ENT selects MadentunloadJob with an entType argument; every other code, such as
		// AUD, goes to MadhubunloadJob as objCode.
		if (getPropertyValue(ID_OBJCODE).equals(OBJCODE_ENTITY)) {
			jobSpec.setJobType(MadentunloadJob.class.getName());
			jobSpec.addArg("entType", getStringPropertyValue(ID_ENTTYPE));
		}
		else {
			jobSpec.setJobType(MadhubunloadJob.class.getName());
			jobSpec.addArg("objCode", getStringPropertyValue(ID_OBJCODE));
		}

		jobSpec.addArg("unlDir", getStringPropertyValue(ID_OUTPUT_DIR));
		// Boolean properties are sent as the strings true or false from String.valueOf, so these
		// arguments are always present.
		jobSpec.addArg("noExec", String.valueOf(getBooleanPropertyValue(ID_NO_EXEC)));
		jobSpec.addArg("verbose", String.valueOf(getBooleanPropertyValue(ID_VERBOSE)));
		jobSpec.addArg("encoding", getStringPropertyValue(ID_ENCODING));
		jobSpec.addArg("tabList", getStringPropertyValue(ID_TABLE_LIST));
		// A commitSize of "0" leaves the argument out; any other string, even an empty one, is
		// passed as is.
		if (!getStringPropertyValue(ID_COMMIT_SIZE).equals("0")) {
			jobSpec.addArg("commitSize", getStringPropertyValue(ID_COMMIT_SIZE));
		}

		// The spec name is the one given to init, not a decoded property.
		jobSpec.setName(name);
		return jobSpec;
	}
}
