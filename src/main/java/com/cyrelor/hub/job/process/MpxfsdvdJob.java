/*
 * Lists the property keys and String defaults for a command-line job extending CmdLineJob, pairing
 * each key constant with a _DEFAULT constant of the same prefix. Key texts such as entType,
 * encoding and bxmOutDir recur in the sibling job interfaces of this package. A class implementing
 * two of them inherits same-named fields, and Java rejects an unqualified use of such a field as
 * ambiguous, so refer to it through the interface name.
 */
package com.cyrelor.hub.job.process;

public interface MpxfsdvdJob extends CmdLineJob
{
    // property names
    public static final String BUFF_SIZE = "buffSize";
    public static final String BXM_OUT_DIR = "bxmOutDir";
    public static final String BXM_QRYD = "bxmQryd";
    public static final String ENCODING = "encoding";
    public static final String ENT_TYPE = "entType";
    public static final String HEAD_SQL = "headSql";
    public static final String IXM_MODE = "ixmMode";
    public static final String MAX_BKT_TAG = "maxBktTag";
    public static final String MAX_ERRS = "maxErrs";
    public static final String MAX_RECS = "maxRecs";
    public static final String MEM_TYPE = "memType";
    public static final String MIN_BKT_TAG = "minBktTag";
    public static final String MIN_QRY_ROLE = "minQryRole";
    public static final String N_BKT_PARTS = "nBktParts";
    public static final String N_MEM_PARTS = "nMemParts";
    public static final String N_QRY_PARTS = "nQryParts";
    public static final String SKIP_RECS = "skipRecs";
    public static final String SRC_RECNO = "srcRecno";
    public static final String UNL_INP_DIR = "unlInpDir";
    public static final String UNL_INP_SEGS = "unlInpSegs";
    public static final String UNL_OUT_DIR = "unlOutDir";
    public static final String UNL_OUT_SEGS = "unlOutSegs";

    // default values
    public static final String BUFF_SIZE_DEFAULT = "65536";
    public static final String BXM_OUT_DIR_DEFAULT = "";
    public static final String BXM_QRYD_DEFAULT = "true";
    public static final String ENCODING_DEFAULT = "latin1";
    public static final String ENT_TYPE_DEFAULT = "";
    public static final String HEAD_SQL_DEFAULT = "false";
    public static final String IXM_MODE_DEFAULT = "false";
    /**
     * MIN_BKT_TAG and MAX_BKT_TAG both default to "0", so when neither is set the two bounds hold
     * the same value.
     */
    public static final String MAX_BKT_TAG_DEFAULT = "0";
    public static final String MAX_ERRS_DEFAULT = "100";
    /**
     * Defaults of "0" are text like every other value here. Integer.parseInt turns them into 0,
     * but it throws NumberFormatException on an empty string, which several other defaults in
     * these interfaces are.
     */
    public static final String MAX_RECS_DEFAULT = "0";
    public static final String MEM_TYPE_DEFAULT = "";
    public static final String MIN_BKT_TAG_DEFAULT = "0";
    public static final String MIN_QRY_ROLE_DEFAULT = "10000";
    public static final String N_BKT_PARTS_DEFAULT = "1";
    public static final String N_MEM_PARTS_DEFAULT = "1";
    public static final String N_QRY_PARTS_DEFAULT = "1";
    public static final String SKIP_RECS_DEFAULT = "0";
    public static final String SRC_RECNO_DEFAULT = "0";
    public static final String UNL_INP_DIR_DEFAULT = "";
    public static final String UNL_INP_SEGS_DEFAULT = "";
    public static final String UNL_OUT_DIR_DEFAULT = "";
    public static final String UNL_OUT_SEGS_DEFAULT = "";

}
