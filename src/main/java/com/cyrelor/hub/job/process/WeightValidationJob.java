/*
 * Defines configuration property keys for weight validation, prefixed "mad.wgtqa.", plus string
 * defaults for some of them and a few literal values. Like the generation keys, the fields are
 * implicitly public static final and are inherited through the AntJob-extending interface.
 */
package com.cyrelor.hub.job.process;

public interface WeightValidationJob extends AntJob {
    public static final String copyright =
    	"Licensed Materials -- Property of Acme Software\n" +
    	"(c) Copyright Acme Software 2013, 2014\n" +
    	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

    public static final String BASEDIR = "mad.wgtqa.basedir";
    public static final String LOG_DIR = "mad.wgtqa.log.dir";
    public static final String LOG_FILE = "mad.wgtqa.log.file";
    public static final String WGTQA_ENTITY_TYPE = "mad.wgtqa.entity.type";
    public static final String WGTQA_INPUT_OPTION = "mad.wgtqa.input.data.option";
    public static final String WGTQA_UNL_DIR = "mad.wgtqa.weights.unl.dir";
    public static final String WGTQA_RESULTS_FILE = "mad.wgtqa.results.file.name";
    public static final String WGTQA_OUTPUT_FORMAT = "mad.wgtqa.output.format";
    public static final String WGTQA_ENCODING = "mad.wgtqa.encoding";
    /**
     * Unlike the keys above, these four lack the "mad.wgtqa." prefix. They are plain short values,
     * not property names.
     */
    public static final String WGTQA_INPUT_UNL = "unl";
    public static final String WGTQA_INPUT_DB = "db";
    public static final String WGTQA_OUTPUT_XML = "xml";
    public static final String WGTQA_OUTPUT_TXT = "txt";
    public static final String WGTQA_DEBUG = "mad.wgtqa.debug";
    public static final String WGTQA_TRACE = "mad.wgtqa.trace";
    public static final String WGTQA_TIMER = "mad.wgtqa.timer";
    public static final String WGTQA_DBSQL = "mad.wgtqa.dbsql";

    /**
     * Only the base directory, results file, encoding and the four flag keys have defaults. The
     * entity type, input option, unload directory and output format have none.
     */
    public static final String BASEDIR_DEFAULT = "wgttest";
    public static final String WGTQA_RESULTS_FILE_DEFAULT = "wgttest_results";
    public static final String WGTQA_ENCODING_DEFAULT = "latin1";
    public static final String WGTQA_DEBUG_DEFAULT = "0";
    public static final String WGTQA_TRACE_DEFAULT = "0";
    public static final String WGTQA_TIMER_DEFAULT = "0";
    public static final String WGTQA_DBSQL_DEFAULT = "0";

    /**
     * This is a literal value, not a property key, as is the target name below.
     */
    public static final String WGTQA_LOG_FILE_PREFIX = "wgttest";

    public static final String WGTQA_ANT_TARGET = "validate_weights";
}
