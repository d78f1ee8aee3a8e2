/*
 * Defines the key names and String defaults for a command-line job extending CmdLineJob, with one
 * NAME constant per key and one NAME_DEFAULT constant holding its text. Many key texts are shared
 * with the sibling interfaces, but not always their defaults. Here bxmDiff, bxmSame, bxmPD, bxmPL,
 * bxmRI and bxmXeia default to "false", while MpxruleJob, MpxxtskJob and MpxxeiaJob give "true"
 * for the same keys. So the value an unset key takes depends on which interface's default is
 * consulted.
 */
package com.cyrelor.hub.job.process;

public interface MpxlinkJob extends CmdLineJob
{
    // property names
    public static final String AUD_HEAD = "audHead";
    public static final String AUD_RECNO = "audRecno";
    public static final String BKT_OUT_DIR = "bktOutDir";
    public static final String BXM_DIFF = "bxmDiff";
    public static final String BXM_INP_DIR = "bxmInpDir";
    public static final String BXM_LINK = "bxmLink";
    public static final String BXM_OUT_DIR = "bxmOutDir";
    public static final String BXM_PD = "bxmPD";
    public static final String BXM_PL = "bxmPL";
    public static final String BXM_RI = "bxmRI";
    public static final String BXM_RULE = "bxmRule";
    public static final String BXM_RVID = "bxmRvid";
    public static final String BXM_SAME = "bxmSame";
    public static final String BXM_TASK = "bxmTask";
    public static final String BXM_XEIA = "bxmXeia";
    public static final String ENT_BKTD = "entBktd";
    public static final String ENT_LINK = "entLink";
    public static final String ENT_RECNO = "entRecno";
    public static final String ENT_TYPE = "entType";
    public static final String ENT_XEIA = "entXeia";
    public static final String ENT_XTSK = "entXtsk";
    public static final String EVT_TYPENO = "evtTypeno";
    public static final String IXM_MODE = "ixmMode";
    public static final String IXN_RECNO = "ixnRecno";
    public static final String N_MEM_PARTS = "nMemParts";
    public static final String N_MXM_PARTS = "nMxmParts";
    public static final String STRICT = "strict";        
    public static final String TSK_RELATED_MEMBERS = "tskRelatedMembers";
    public static final String TSK_SETS = "tskSets";
    public static final String UNL_OUT_DIR = "unlOutDir";
    public static final String USR_RECNO = "usrRecno";        

    // default values
    public static final String AUD_HEAD_DEFAULT = "false";
    public static final String AUD_RECNO_DEFAULT = "2";
    public static final String BKT_OUT_DIR_DEFAULT = "";
    public static final String BXM_DIFF_DEFAULT = "false";
    public static final String BXM_INP_DIR_DEFAULT = "";
    public static final String BXM_LINK_DEFAULT = "true";
    public static final String BXM_OUT_DIR_DEFAULT = "";
    public static final String BXM_PD_DEFAULT = "false";
    public static final String BXM_PL_DEFAULT = "false";
    public static final String BXM_RI_DEFAULT = "false";
    public static final String BXM_RULE_DEFAULT = "true";
    public static final String BXM_RVID_DEFAULT = "true";
    public static final String BXM_SAME_DEFAULT = "false";
    public static final String BXM_TASK_DEFAULT = "true";
    public static final String BXM_XEIA_DEFAULT = "false";
    public static final String ENT_BKTD_DEFAULT = "false";
    public static final String ENT_LINK_DEFAULT = "true";
    public static final String ENT_RECNO_DEFAULT = "1";
    public static final String ENT_TYPE_DEFAULT = "";
    public static final String ENT_XEIA_DEFAULT = "true";
    public static final String ENT_XTSK_DEFAULT = "true";
    public static final String EVT_TYPENO_DEFAULT = "0";
    public static final String IXM_MODE_DEFAULT = "false";
    /**
     * The record-number defaults here are "2" for AUD_RECNO, "1" for ENT_RECNO and USR_RECNO, and
     * "71" for IXN_RECNO. Each is text for the reader to parse.
     */
    public static final String IXN_RECNO_DEFAULT = "71";
    /**
     * N_MEM_PARTS and N_MXM_PARTS both default to "1", matching the same keys in the other job
     * interfaces that declare them.
     */
    public static final String N_MEM_PARTS_DEFAULT = "1";
    public static final String N_MXM_PARTS_DEFAULT = "1";
    public static final String STRICT_DEFAULT = "true";
    public static final String TSK_RELATED_MEMBERS_DEFAULT = "true";
    public static final String TSK_SETS_DEFAULT = "false";
    public static final String UNL_OUT_DIR_DEFAULT = "";
    public static final String USR_RECNO_DEFAULT = "1";

}
