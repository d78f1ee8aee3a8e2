/*
 * Gives three property keys and their String defaults for a command-line job extending CmdLineJob.
 * bxmXeia defaults to "true" here but to "false" in MpxlinkJob.
 */
package com.cyrelor.hub.job.process;

public interface MpxxeiaJob extends CmdLineJob
{
    // property names
    public static final String BXM_OUT_DIR = "bxmOutDir";            
    public static final String BXM_XEIA = "bxmXeia";                
    public static final String ENT_TYPE = "entType";    

    // default values
    public static final String BXM_OUT_DIR_DEFAULT = "";
    public static final String BXM_XEIA_DEFAULT = "true";
    public static final String ENT_TYPE_DEFAULT = "";
    
}
