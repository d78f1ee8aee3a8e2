/*
 * Names four property keys and their String defaults for a command-line job extending CmdLineJob.
 * Here bxmDiff and bxmSame default to "true", whereas MpxlinkJob defaults the same two keys to
 * "false".
 */
package com.cyrelor.hub.job.process;

public interface MpxruleJob extends CmdLineJob
{
    // property names
    public static final String BXM_DIFF = "bxmDiff";    
    public static final String BXM_OUT_DIR = "bxmOutDir";            
    public static final String BXM_SAME = "bxmSame";                
    public static final String ENT_TYPE = "entType";    

    // default values
    public static final String BXM_DIFF_DEFAULT = "true";
    public static final String BXM_OUT_DIR_DEFAULT = "";
    public static final String BXM_SAME_DEFAULT = "true";
    public static final String ENT_TYPE_DEFAULT = "";
    
}
