/*
 * Gives the property keys and String defaults for a command-line job extending CmdLineJob. bxmPD,
 * bxmPL and bxmRI default to "true" here, while MpxlinkJob gives the same three keys "false".
 */
package com.cyrelor.hub.job.process;

public interface MpxxtskJob extends CmdLineJob
{
    // property names
    public static final String BXM_OUT_DIR = "bxmOutDir";
    public static final String BXM_PD = "bxmPD";
    public static final String BXM_PL = "bxmPL";
    public static final String BXM_RI = "bxmRI";
    public static final String ENT_TYPE = "entType";    

    // default values
    public static final String BXM_OUT_DIR_DEFAULT = "";
    public static final String BXM_PD_DEFAULT = "true";
    public static final String BXM_PL_DEFAULT = "true";
    public static final String BXM_RI_DEFAULT = "true";
    public static final String ENT_TYPE_DEFAULT = "";
    
}
