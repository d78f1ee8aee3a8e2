/*
 * Turns a job definition from an XML element into a JobSpec that runs WeightValidationJob. init
 * keeps the handler name and project directory, then passes the element and this handler to
 * DefaultJobDecoder. getJobSpec reads the handler's string and boolean properties and copies them
 * into job arguments and metadata, so init must come first.
 */
package com.cyrelor.hub.job.remote.handlers;

import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.process.WeightValidationJob;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.PropertyObject;

import java.io.File;

import org.w3c.dom.Element;

public class WeightValidationHandler extends PropertyObject implements IJobHandler {
	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
	
	/**
	 * Property keys that getJobSpec looks up. Entity type is sent both as a job argument and as
	 * metadata.
	 */
	public static final String ID_ENTTYPE = "entityType";
	public static final String ID_BASEDIR = "basedir";
	public static final String ID_INPUT_OPTION = "inputOption";
	public static final String ID_UNL_DIR = "unlDir";
	public static final String ID_RESULTS_FILENAME = "resultsFileName";
	public static final String ID_OUTPUT_FORMAT = "outputFormat";
	public static final String ID_ENCODING = "encoding";
	
	private String name;
	private File projectDir;
	
	@Override
	public void init( String name, Element e, String projectDir ) {
		this.name = name;
		this.projectDir = new File(projectDir);
		DefaultJobDecoder.decode( e, this );
	}

	@Override
	public JobSpec getJobSpec() {
		JobSpec jobSpec = new JobSpec();
		jobSpec.setJobType( WeightValidationJob.class.getName() );
		jobSpec.addArg( "mad.wgtqa.entity.type", getStringPropertyValue(ID_ENTTYPE) );
		jobSpec.addMetadata("entityType", getStringPropertyValue(ID_ENTTYPE) );
		
		jobSpec.addArg( "mad.wgtqa.basedir", getStringPropertyValue(ID_BASEDIR) );
		
		String inputOption = getStringPropertyValue(ID_INPUT_OPTION);
		jobSpec.addArg( "mad.wgtqa.input.data.option", inputOption );
		// Only the exact, case-sensitive value "unl" adds the directory argument and its metadata.
		if ( inputOption.equals("unl") ){
			jobSpec.addArg( "mad.wgtqa.weights.unl.dir", getStringPropertyValue(ID_UNL_DIR) );
			String unlDir = getStringPropertyValue(ID_UNL_DIR);
			// Splits on either backslash or forward slash, so "weights\run1" and "weights/run1"
			// both give "weights" as metadata. A leading separator, as in "/weights", makes the
			// first part "".
			String[] dirParts = unlDir.split("[\\\\/]");
			jobSpec.addMetadata("unlDir", dirParts[0]);
		}
		
		jobSpec.addArg( "mad.wgtqa.results.file.name", getStringPropertyValue(ID_RESULTS_FILENAME) );
		jobSpec.addArg( "mad.wgtqa.output.format", getStringPropertyValue(ID_OUTPUT_FORMAT) );
		jobSpec.addArg( "mad.wgtqa.encoding", getStringPropertyValue(ID_ENCODING) );
		
		// Each debug flag is sent as "1" when true and "0" otherwise.
		jobSpec.addArg( "mad.wgtqa.timer", String.valueOf(getBooleanPropertyValue("MAD_TIMER") ? 1:0 ));
		jobSpec.addArg( "mad.wgtqa.debug", String.valueOf(getBooleanPropertyValue("MAD_DEBUG") ? 1:0));
		jobSpec.addArg( "mad.wgtqa.trace", String.valueOf(getBooleanPropertyValue("MAD_TRACE") ? 1:0));
		jobSpec.addArg( "mad.wgtqa.dbsql", String.valueOf(getBooleanPropertyValue("MAD_DBSQL") ? 1:0));		
		
		// Uses the name stored by init; without init it stays null.
		jobSpec.setName(name);
		return jobSpec;
	}

}
