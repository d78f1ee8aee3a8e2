/*
 * Holds the property keys and String defaults for a command-line job extending CmdLineJob, each
 * NAME constant paired with a NAME_DEFAULT constant. Compared with MpxprepJob, it adds DB_UPDATE,
 * ENCODING, UNL_OUT_DIR and UNL_OUT_SEGS, and drops IXM_MODE, SRC_RECNO and the MAUD bounds. The
 * keys it shares with MpxprepJob carry the same default texts there, so edits to one need
 * repeating in the other to keep them in step.
 */
package com.cyrelor.hub.job.process;

public interface MpxredvdJob extends CmdLineJob
{
    // property names
    public static final String BLK_SIZE = "blkSize";
    public static final String BUFF_SIZE = "buffSize";
    public static final String BXM_OUT_DIR = "bxmOutDir";
    public static final String BXM_QRYD = "bxmQryd";
    public static final String DB_UPDATE = "dbUpdate";
    public static final String ENCODING = "encoding";
    public static final String ENT_TYPE = "entType";
    public static final String MAX_BKT_TAG = "maxBktTag";
    public static final String MAX_MEM_RECNO = "maxMemRecno";
    public static final String MEM_TYPE = "memType";
    public static final String MIN_BKT_TAG = "minBktTag";
    public static final String MIN_MEM_RECNO = "minMemRecno";
    public static final String MIN_QRY_ROLE = "minQryRole";
    public static final String N_BKT_PARTS = "nBktParts";
    public static final String N_MEM_PARTS = "nMemParts";
    public static final String N_QRY_PARTS = "nQryParts";
    public static final String UNL_OUT_DIR = "unlOutDir";
    public static final String UNL_OUT_SEGS = "unlOutSegs";

    // default values
    public static final String BLK_SIZE_DEFAULT = "1000";
    public static final String BUFF_SIZE_DEFAULT = "65536";
    public static final String BXM_OUT_DIR_DEFAULT = "";
    public static final String BXM_QRYD_DEFAULT = "true";
    /**
     * DB_UPDATE defaults to "false". It is the only key in this interface that no sibling
     * interface declares.
     */
    public static final String DB_UPDATE_DEFAULT = "false";
    public static final String ENCODING_DEFAULT = "latin1";
    public static final String ENT_TYPE_DEFAULT = "";
    public static final String MAX_BKT_TAG_DEFAULT = "0";
    public static final String MAX_MEM_RECNO_DEFAULT = "0";
    public static final String MEM_TYPE_DEFAULT = "";
    public static final String MIN_BKT_TAG_DEFAULT = "0";
    public static final String MIN_MEM_RECNO_DEFAULT = "0";
    public static final String MIN_QRY_ROLE_DEFAULT = "10000";
    public static final String N_BKT_PARTS_DEFAULT = "1";
    public static final String N_MEM_PARTS_DEFAULT = "1";
    public static final String N_QRY_PARTS_DEFAULT = "1";
    public static final String UNL_OUT_DIR_DEFAULT = "";
    public static final String UNL_OUT_SEGS_DEFAULT = "";

}
