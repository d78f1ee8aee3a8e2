/*
 * Declares the property keys, all under one dotted prefix, and their String defaults for a job
 * that extends AntJob rather than CmdLineJob. Unlike the sibling interfaces, a constant's name
 * does not always mirror its key text: BASEDIR maps to roc.dir and WGTGEN_ENCODING to encoding.
 * Only some keys have a _DEFAULT companion, so look keys up by their string and do not assume a
 * fallback exists.
 */
package com.cyrelor.hub.job.process;

public interface SampfileGenerationJob extends AntJob {
	/**
	 * This notice is kept as a constant field, so every implementing type inherits it along with
	 * the property keys.
	 */
	public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	// property names
	public static final String ENTITY_TYPE = "mad.rocinputs.entity.type";
	public static final String BASEDIR = "mad.rocinputs.roc.dir";
	public static final String LOG_DIR = "mad.rocinputs.log.dir";
	public static final String LOG_FILE = "mad.rocinputs.log.file";
	public static final String USE_ALL_ATTRS = "mad.rocinputs.use.all.attrs";
	public static final String NUM_THREADS = "mad.rocinputs.threads";
	public static final String NUM_BKT_PARTS_1 = "mad.rocinputs.num.parts.1";
	public static final String NUM_BKT_PARTS_2 = "mad.rocinputs.num.parts.2";
	public static final String MAX_INOUT_PARTS = "mad.rocinputs.num.parts.max";
	public static final String UPAIR_COUNT = "mad.rocinputs.upair.count";
	public static final String NUM_REPORT_RECS = "mad.rocinputs.report.records";
	public static final String MAX_BKT_SIZE = "mad.rocinputs.max.bucket.size";
	public static final String MIN_WGT_FOR_ITEMS = "mad.rocinputs.min.weight";
	public static final String CMP_MODE = "mad.rocinputs.cmpmode";
	public static final String WGTGEN_ENCODING = "mad.rocinputs.encoding";
	public static final String NUM_MEM_PARTS = "mad.rocinputs.num.parts.mem";
	public static final String BXM_ROOT_DIR = "mad.rocinputs.bxm.dir";
	public static final String WGT_DIR = "mad.rocinputs.wgt.dir";
        /**
         * BXM_DIR's key is the prefix plus bxm, which differs from BXM_ROOT_DIR's bxm.dir, so the
         * two are separate settings.
         */
        public static final String BXM_DIR = "mad.rocinputs.bxm";
	public static final String UNL_DIR = "mad.rocinputs.unl";
	public static final String FRQ_DIR = "mad.rocinputs.frq";
	public static final String UPAIRS_DIR = "mad.rocinputs.upairs";
	public static final String USAMPS_DIR = "mad.rocinputs.usamps";
	public static final String MPAIRS_DIR = "mad.rocinputs.mpairs";
	public static final String MSAMPS_DIR = "mad.rocinputs.msamps";
	public static final String RUN_DIR = "mad.rocinputs.run";
	public static final String FINAL_DIR = "mad.rocinputs.final";
	public static final String WGTGEN_DEBUG = "mad.rocinputs.debug";
	public static final String WGTGEN_TRACE = "mad.rocinputs.trace";
	public static final String WGTGEN_TIMER = "mad.rocinputs.timer";
	public static final String WGTGEN_DBSQL = "mad.rocinputs.dbsql";

	// default values
	public static final String BASEDIR_DEFAULT = "sampfiles";
	public static final String USE_ALL_ATTRS_DEFAULT = "false";
	public static final String NUM_THREADS_DEFAULT = "1";
	/**
	 * NUM_BKT_PARTS_1 and NUM_BKT_PARTS_2 default to "10" and "5", and MAX_INOUT_PARTS defaults to
	 * "10".
	 */
	public static final String NUM_BKT_PARTS_1_DEFAULT = "10";
	public static final String NUM_BKT_PARTS_2_DEFAULT = "5";
	public static final String MAX_INOUT_PARTS_DEFAULT = "10";
	/**
	 * "3000000" is three million. Like the other integer defaults here, it fits in an int.
	 */
	public static final String UPAIR_COUNT_DEFAULT = "3000000";
	public static final String NUM_REPORT_RECS_DEFAULT = "10000";
	public static final String MAX_BKT_SIZE_DEFAULT = "1000";
	/**
	 * MIN_WGT_FOR_ITEMS has the only decimal default, "4.0", so it needs a floating-point parse;
	 * Integer.parseInt would throw NumberFormatException on it.
	 */
	public static final String MIN_WGT_FOR_ITEMS_DEFAULT = "4.0";
	public static final String CMP_MODE_DEFAULT = "3";
	/**
	 * The four WGTGEN_ flags default to the text "0" rather than "false", unlike boolean-style
	 * defaults such as USE_ALL_ATTRS.
	 */
	public static final String WGTGEN_DEBUG_DEFAULT = "0";
	public static final String WGTGEN_TRACE_DEFAULT = "0";
	public static final String WGTGEN_TIMER_DEFAULT = "0";
	public static final String WGTGEN_DBSQL_DEFAULT = "0";
	public static final String WGTGEN_ENCODING_DEFAULT = "latin1";
	public static final String NUM_MEM_PARTS_DEFAULT = "1";
}
