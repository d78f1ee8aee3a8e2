/*
 * Builds a JobSpec for MpimcompJob carrying an entity type and two member record numbers. These
 * are read after init has stored the name and passed the XML element with this handler to
 * DefaultJobDecoder.decode.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.MpimcompJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import org.w3c.dom.Element;

public class MpimcompHandler extends PropertyObject implements IJobHandler {

	public static final String	copyright = "Licensed Materials -- Property of Acme Holdings\n" +
			"(c) Copyright Acme Holdings 2013, 2014\n" +
			"US Government Users Restricted Rights - Use, duplication or" +
			" disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_MEMRECNO1 = "memrecno1";
	public static final String ID_MEMRECNO2 = "memrecno2";

	private String		name;

	public MpimcompHandler() {
		super();
	}

	@Override
	public void init(String name, Element e, String projectDir) {
		this.name = name;
		DefaultJobDecoder.decode(e, this);
	}

	@Override
	public JobSpec getJobSpec() {
		JobSpec jobSpec = new JobSpec();
		jobSpec.setJobType(MpimcompJob.class.getName());
		// Argument names are upper case here, unlike the other handlers. The three values are
		// copied as strings without any check, in the order entity type, first record, second
		// record.
		jobSpec.addArg("ENTITY_TYPE", getStringPropertyValue(ID_ENTTYPE));
		jobSpec.addArg("MEMRECNO1", getStringPropertyValue(ID_MEMRECNO1));
		jobSpec.addArg("MEMRECNO2", getStringPropertyValue(ID_MEMRECNO2));

		jobSpec.setName(name);
		return jobSpec;
	}
}
