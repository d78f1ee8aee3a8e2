/*
 * Declares the property keys and String defaults for a command-line job extending CmdLineJob, each
 * key constant paired with a _DEFAULT constant of the same prefix.
 */
package com.cyrelor.hub.job.process;

public interface MpxsortJob extends CmdLineJob
{
    // property names
    public static final String BXM_INP_DIR = "bxmInpDir";
    public static final String BXM_LINK = "bxmLink";
    public static final String BXM_OUT_DIR = "bxmOutDir";
    public static final String ENT_TYPE = "entType";
    public static final String N_MXM_PARTS = "nMxmParts";
    /**
     * N_THREADS and N_MXM_PARTS both default to "1", the thread default matching MpxfreqJob's.
     * RADIX_SORT defaults to the text "true".
     */
    public static final String N_THREADS = "nThreads";
    public static final String RADIX_SORT = "radixSort";

    // default values
    public static final String BXM_INP_DIR_DEFAULT = "";
    public static final String BXM_LINK_DEFAULT = "true";
    public static final String BXM_OUT_DIR_DEFAULT = "";
    public static final String ENT_TYPE_DEFAULT = "";
    public static final String N_MXM_PARTS_DEFAULT = "1";
    public static final String N_THREADS_DEFAULT = "1";
    public static final String RADIX_SORT_DEFAULT = "true";
    
}
