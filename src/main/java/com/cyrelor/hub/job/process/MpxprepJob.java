/*
 * Supplies the property keys and String defaults for a command-line job extending CmdLineJob, each
 * key constant paired with a _DEFAULT constant of the same prefix. Apart from BLK_SIZE and the
 * MAUD and MEM record-number bounds, its keys and default texts repeat those of MpxfsdvdJob. A
 * change to a shared default, such as minQryRole's "10000", has to be made in each interface for
 * them to stay alike.
 */
package com.cyrelor.hub.job.process;

public interface MpxprepJob extends CmdLineJob
{
    // property names
    public static final String BLK_SIZE = "blkSize";
    public static final String BUFF_SIZE = "buffSize";
    public static final String BXM_OUT_DIR = "bxmOutDir";
    public static final String BXM_QRYD = "bxmQryd";
    public static final String ENT_TYPE = "entType";
    public static final String IXM_MODE = "ixmMode";
    public static final String MAX_BKT_TAG = "maxBktTag";
    /**
     * The four record-number bounds all default to "0", so min and max start out equal in both
     * pairs.
     */
    public static final String MAX_MAUD_RECNO = "maxMaudRecno";
    public static final String MAX_MEM_RECNO = "maxMemRecno";
    public static final String MEM_TYPE = "memType";
    public static final String MIN_BKT_TAG = "minBktTag";
    public static final String MIN_MAUD_RECNO = "minMaudRecno";
    public static final String MIN_MEM_RECNO = "minMemRecno";
    public static final String MIN_QRY_ROLE = "minQryRole";
    public static final String N_BKT_PARTS = "nBktParts";
    public static final String N_MEM_PARTS = "nMemParts";
    public static final String N_QRY_PARTS = "nQryParts";
    public static final String SRC_RECNO = "srcRecno";

    // default values
    public static final String BLK_SIZE_DEFAULT = "1000";
    public static final String BUFF_SIZE_DEFAULT = "65536";
    public static final String BXM_OUT_DIR_DEFAULT = "";
    public static final String BXM_QRYD_DEFAULT = "true";
    public static final String ENT_TYPE_DEFAULT = "";
    public static final String IXM_MODE_DEFAULT = "false";
    public static final String MAX_BKT_TAG_DEFAULT = "0";
    public static final String MAX_MAUD_RECNO_DEFAULT = "0";
    public static final String MAX_MEM_RECNO_DEFAULT = "0";
    public static final String MEM_TYPE_DEFAULT = "";
    public static final String MIN_BKT_TAG_DEFAULT = "0";
    public static final String MIN_MAUD_RECNO_DEFAULT = "0";
    public static final String MIN_MEM_RECNO_DEFAULT = "0";
    public static final String MIN_QRY_ROLE_DEFAULT = "10000";
    public static final String N_BKT_PARTS_DEFAULT = "1";
    public static final String N_MEM_PARTS_DEFAULT = "1";
    public static final String N_QRY_PARTS_DEFAULT = "1";
    public static final String SRC_RECNO_DEFAULT = "0";

}
