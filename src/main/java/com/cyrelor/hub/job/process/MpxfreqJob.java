/*
 * Declares the configuration keys for a command-line job, each with a textual default, as
 * compile-time String constants. Each NAME constant holds the key text and its NAME_DEFAULT
 * partner holds the matching default, so both are found by the same prefix. Every default is a
 * String, whether it looks numeric or boolean, and whoever reads it must convert it. Because these
 * are constant fields, callers compile their values in, so changing one means recompiling the
 * classes that use it.
 */
package com.cyrelor.hub.job.process;

public interface MpxfreqJob extends CmdLineJob
{
    // property names
    public static final String AUD_RECNO = "audRecno";
    public static final String BKT_FREQ_SQL = "bktFreqSql";
    public static final String BKT_FREQ_UNL = "bktFreqUnl";
    public static final String BXM_INP_DIR = "bxmInpDir";
    public static final String CMP_FREQ_SQL = "cmpFreqSql";
    public static final String CMP_FREQ_UNL = "cmpFreqUnl";
    public static final String ENCODING = "encoding";
    public static final String ENT_TYPE = "entType";
    public static final String FBB_INP_LIST = "fbbInpList";
    public static final String FBB_MODE = "fbbMode";
    public static final String FBB_NWAY = "fbbNway";
    public static final String FBB_OUT_FILE = "fbbOutFile";
    public static final String FRQ_OUT_DIR = "frqOutDir";
    /**
     * These two keys extend the frqOutDir key text with a suffix. Unlike the other keys here, they
     * have no _DEFAULT constant, so this interface gives a reader no fallback for them.
     */
    public static final String FRQ_OUT_DIR_FILE_NAMES = "frqOutDir_FILE_NAMES";
    public static final String FRQ_OUT_DIR_FILE_ENCODING = "frqOutDir_FILE_ENCODING";
    public static final String H12_CV_PCT = "h12CvPct";
    public static final String HASH1_CNT = "hash1Cnt";
    public static final String HASH2_CNT = "hash2Cnt";
    public static final String MEM_TYPE = "memType";
    public static final String MIN_FREQ_CNT2 = "minFreqCnt2";
    public static final String N_MEM_PARTS = "nMemParts";
    public static final String N_THREADS = "nThreads";
    public static final String PAGE_SIZE = "pageSize";
    public static final String RAW_MODE = "rawMode";
    public static final String RAW_OUT_FILE = "rawOutFile";
    public static final String REF_SRC_CODE = "refSrcCode";
    public static final String WGT_FREQ_TXT = "wgtFreqTxt";
    public static final String WGT_MODE = "wgtMode";
    public static final String WGT_OUT_FILE = "wgtOutFile";

    // default values
    public static final String AUD_RECNO_DEFAULT = "2";
    public static final String BKT_FREQ_SQL_DEFAULT = "false";
    public static final String BKT_FREQ_UNL_DEFAULT = "true";
    public static final String BXM_INP_DIR_DEFAULT = "";
    public static final String CMP_FREQ_SQL_DEFAULT = "false";
    public static final String CMP_FREQ_UNL_DEFAULT = "true";
    /**
     * "latin1" is a name that Java's charset lookup accepts as an alias of ISO-8859-1.
     */
    public static final String ENCODING_DEFAULT = "latin1";
    public static final String ENT_TYPE_DEFAULT = "";
    public static final String FBB_INP_LIST_DEFAULT = "";
    public static final String FBB_MODE_DEFAULT = "false";
    public static final String FBB_NWAY_DEFAULT = "";
    public static final String FBB_OUT_FILE_DEFAULT = "";
    public static final String FRQ_OUT_DIR_DEFAULT = "";
    public static final String H12_CV_PCT_DEFAULT = "50";
    /**
     * These defaults are ten million and one million. Both parse within int range, whose maximum
     * is 2147483647.
     */
    public static final String HASH1_CNT_DEFAULT = "10000000";
    public static final String HASH2_CNT_DEFAULT = "1000000";
    public static final String MEM_TYPE_DEFAULT = "";
    public static final String MIN_FREQ_CNT2_DEFAULT = "";
    public static final String N_MEM_PARTS_DEFAULT = "1";
    public static final String N_THREADS_DEFAULT = "1";
    public static final String PAGE_SIZE_DEFAULT = "1";
    public static final String RAW_MODE_DEFAULT = "false";
    public static final String RAW_OUT_FILE_DEFAULT = "";
    public static final String REF_SRC_CODE_DEFAULT = "";
    public static final String WGT_FREQ_TXT_DEFAULT = "true";
    public static final String WGT_MODE_DEFAULT = "false";
    public static final String WGT_OUT_FILE_DEFAULT = "";

}
