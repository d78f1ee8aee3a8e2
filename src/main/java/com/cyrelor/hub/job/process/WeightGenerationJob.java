/*
 * Defines configuration property keys for weight generation, each prefixed "mad.wgtgen.", together
 * with string defaults for most of them. A key and its default share a name, the default adding
 * the suffix _DEFAULT, so a reader fetches a value by key and falls back to the matching default.
 * The type extends AntJob, and as interface fields all of these are implicitly public static
 * final, so implementing classes inherit them.
 */
package com.cyrelor.hub.job.process;

public interface WeightGenerationJob extends AntJob {
    /**
     * Because it is declared in an interface, every implementing class inherits this constant
     * along with the keys.
     */
    public static final String copyright =
    	"Licensed Materials -- Property of Acme Software\n" +
    	"(c) Copyright Acme Software 2013, 2014\n" +
    	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

    /**
     * These are property names, not values. ENTITY_TYPE, LOG_DIR, LOG_FILE and the directory keys
     * from BXM_ROOT_DIR to FINAL_DIR have no _DEFAULT partner, so a missing setting for them
     * cannot fall back to anything here.
     */
    public static final String ENTITY_TYPE = "mad.wgtgen.entity.type";
    public static final String BASEDIR = "mad.wgtgen.basedir";
    public static final String LOG_DIR = "mad.wgtgen.log.dir";
    public static final String LOG_FILE = "mad.wgtgen.log.file";
    public static final String STEP = "mad.wgtgen.step";
    public static final String CLEANUP_DVD_DATA = "mad.wgtgen.cleanup.dvd.data";
    public static final String CONTINUE = "mad.wgtgen.continue";
    public static final String DVD_OPTION = "mad.wgtgen.dvddata.option";
    public static final String USE_ALL_ATTRS = "mad.wgtgen.use.all.attrs";
    public static final String NUM_THREADS = "mad.wgtgen.threads";
    public static final String MAX_ITERATIONS = "mad.wgtgen.max.iterations";
    /**
     * The three bucket part counts are separate keys with separate defaults: 20 for the first and
     * 5 each for the second and third.
     */
    public static final String NUM_BKT_PARTS_1 = "mad.wgtgen.num.parts.1";
    public static final String NUM_BKT_PARTS_2 = "mad.wgtgen.num.parts.2";
    public static final String NUM_BKT_PARTS_3 = "mad.wgtgen.num.parts.3";
    public static final String NUM_FRQ_PARTS = "mad.wgtgen.num.parts.frq";
    public static final String MAX_INOUT_PARTS = "mad.wgtgen.num.parts.max";
    public static final String AUDIT_RECORD_NUM = "mad.wgtgen.audrecno";
    public static final String UPAIR_COUNT = "mad.wgtgen.upair.count";
    public static final String NUM_REPORT_RECS = "mad.wgtgen.report.records";
    public static final String MAX_BKT_SIZE = "mad.wgtgen.max.bucket.size";
    public static final String MIN_WGT_FOR_ITEMS = "mad.wgtgen.min.weight";
    public static final String CMP_MODE = "mad.wgtgen.cmpmode";
    public static final String WGTGEN_ENCODING = "mad.wgtgen.encoding";
    public static final String NUM_MEM_PARTS = "mad.wgtgen.num.parts.mem";
    public static final String BXM_ROOT_DIR = "mad.wgtgen.bxm.dir";
    public static final String BXM_DIR = "mad.wgtgen.bxm";
    public static final String UNL_DIR = "mad.wgtgen.unl";
    public static final String FRQ_DIR = "mad.wgtgen.frq";
    public static final String UPAIRS_DIR = "mad.wgtgen.upairs";
    public static final String USAMPS_DIR = "mad.wgtgen.usamps";
    public static final String MPAIRS_DIR = "mad.wgtgen.mpairs";
    public static final String MSAMPS_DIR = "mad.wgtgen.msamps";
    public static final String RUN_DIR = "mad.wgtgen.run";
    public static final String FINAL_DIR = "mad.wgtgen.final";
    public static final String WGTGEN_DEBUG = "mad.wgtgen.debug";
    public static final String WGTGEN_TRACE = "mad.wgtgen.trace";
    public static final String WGTGEN_TIMER = "mad.wgtgen.timer";
    public static final String WGTGEN_DBSQL = "mad.wgtgen.dbsql";

    /**
     * Every default is a String, so a reader must parse it into a number or boolean. "4.0" needs
     * floating-point parsing, while "3000000" still fits an int, whose limit is 2147483647.
     */
    public static final String BASEDIR_DEFAULT = "weights";
    public static final String STEP_DEFAULT = "0";
    public static final String CLEANUP_DVD_DATA_DEFAULT = "false";
    public static final String CONTINUE_DEFAULT = "true";
    public static final String DVD_OPTION_DEFAULT = "0";
    public static final String USE_ALL_ATTRS_DEFAULT = "false";
    public static final String NUM_THREADS_DEFAULT = "1";
    public static final String MAX_ITERATIONS_DEFAULT = "5";
    public static final String NUM_BKT_PARTS_1_DEFAULT = "20";
    public static final String NUM_BKT_PARTS_2_DEFAULT = "5";
    public static final String NUM_BKT_PARTS_3_DEFAULT = "5";
    public static final String NUM_FRQ_PARTS_DEFAULT = "10";
    public static final String MAX_INOUT_PARTS_DEFAULT = "10";
    public static final String AUDIT_RECORD_NUM_DEFAULT = "99";
    public static final String UPAIR_COUNT_DEFAULT = "3000000";
    public static final String NUM_REPORT_RECS_DEFAULT = "10000";
    public static final String MAX_BKT_SIZE_DEFAULT = "1000";
    public static final String MIN_WGT_FOR_ITEMS_DEFAULT = "4.0";
    public static final String CMP_MODE_DEFAULT = "3";
    public static final String WGTGEN_DEBUG_DEFAULT = "0";
    public static final String WGTGEN_TRACE_DEFAULT = "0";
    public static final String WGTGEN_TIMER_DEFAULT = "0";
    public static final String WGTGEN_DBSQL_DEFAULT = "0";
    public static final String WGTGEN_ENCODING_DEFAULT = "latin1";
    public static final String NUM_MEM_PARTS_DEFAULT = "1";
}
