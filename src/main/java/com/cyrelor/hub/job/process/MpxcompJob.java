package com.cyrelor.hub.job.process;

/**
 * The MpxcompJob class/interface controls the operation of the Compare stage that compares pairs of MEM_RECNOs by 
 * comparing attributes mapped in the configuration.  The results are written out to the SIP_MATCH table (and its 
 * clones) which is then read by the Select stage to actually perform the matching.
 * <p>
 * A triggerjob help process class is used to build the command and execute it as a separate process via ExecTask.
 * This class is the Ant Java class that executes hubcomp underneath.
 * <p>
 * <b>Accepted params:</b>
 * <ul>		 
 * <li><b>allAtts</b> (<code>String</code>, default: true)</li>
 * <li><b>bootWgts</b> (<code>String</code>, default: false)</li>
 * <li><b>bxmInpDir</b> (<code>String</code>, default: <blank>)</li>
 * <li><b>bxmItem</b> (<code>String</code>, default: false)</li>
 * <li><b>bxmLink</b> (<code>String</code>, default: true)</li>
 * <li><b>bxmOutDir</b> (<code>String</code>, default: <blank>)</li>
 * <li><b>bxmRvid</b> (<code>String</code>, default: true)</li>
 * <li><b>bxmTask</b> (<code>String</code>, default: true)</li>
 * <li><b>cmpMode</b> (<code>String</code>, default: 1)</li>
 * <li><b>dense</b> (<code>String</code>, default: false)</li>
 * <li><b>diffSrcOnly</b> (<code>String</code>, default: false)</li>
 * <li><b>encoding</b> (<code>String</code>, default: latin1): the default encoding for all file I/O operations</li>
 * <li><b>entType</b> (<code>String</code>, default: <blank>): indicates which type of entity to select pairs from</li>
 * <li><b>ixmMode</b> (<code>String</code>, default: false)</li>
 * <li><b>maxBktPart</b> (<code>String</code>, default: 0)</li>
 * <li><b>maxBktSize</b> (<code>String</code>, default: 500)</li>
 * <li><b>maxBktTag</b> (<code>String</code>, default: 0)</li>
 * <li><b>minBktPart</b> (<code>String</code>, default: 0)</li>
 * <li><b>minBktTag</b> (<code>String</code>, default: 0)</li>
 * <li><b>mpair</b> (<code>String</code>, default: false)</li>
 * <li><b>msamp</b> (<code>String</code>, default: false)</li>
 * <li><b>nBktParts</b> (<code>String</code>, default: 1)</li>
 * <li><b>nMemParts</b> (<code>String</code>, default: 1)</li>
 * <li><b>nMxmParts</b> (<code>String</code>, default: 1)</li>
 * <li><b>nThreads</b> (<code>String</code>, default: 1)</li>
 * <li><b>noexec</b> (<code>String</code>, default: false)</li>
 * <li><b>sameSrcOnly</b> (<code>String</code>, default: false)</li>
 * <li><b>strInpDir</b> (<code>String</code>, default: <blank>)</li>
 * <li><b>tMaxWgt</b> (<code>String</code>, default: 0)</li>
 * <li><b>tMinWgt</b> (<code>String</code>, default: 0)</li>
 * <li><b>tWgtMat</b> (<code>String</code>, default: 0)</li>
 * <li><b>usamp</b> (<code>String</code>, default: false)</li>
 * <li><b>wgtInpDir</b> (<code>String</code>, default: <blank>)</li>
 * </ul>
 * <p>
 *         
 */
public interface MpxcompJob 
    extends CmdLineJob
{

	/**
	 * Param keys are case-sensitive; noexec is all lower case here, unlike noExec in the load
	 * jobs.
	 */
	static final String ALL_ATTS = "allAtts";
	static final String BOOT_WGTS = "bootWgts";
	/**
	 * The three input folders and the BXM output folder all default to blank, so any that are
	 * needed must be supplied.
	 */
	static final String BXM_INP_DIR = "bxmInpDir";
	static final String BXM_ITEM = "bxmItem";
	static final String BXM_LINK = "bxmLink";
	static final String BXM_OUT_DIR = "bxmOutDir";
	static final String BXM_RVID = "bxmRvid";
	static final String BXM_TASK = "bxmTask";
	static final String CMP_MODE = "cmpMode";
	static final String DENSE = "dense";
	static final String DIFF_SRC_ONLY = "diffSrcOnly";
	static final String ENCODING = "encoding";
	static final String ENT_TYPE = "entType";
	static final String IXM_MODE = "ixmMode";
	/**
	 * Bucket part and tag limits work as min/max pairs, and every one of them defaults to "0".
	 */
	static final String MAX_BKT_PART = "maxBktPart";
	static final String MAX_BKT_SIZE = "maxBktSize";
	static final String MAX_BKT_TAG = "maxBktTag";
	static final String MIN_BKT_PART = "minBktPart";
	static final String MIN_BKT_TAG = "minBktTag";
	static final String MPAIR = "mpair";
	static final String MSAMP = "msamp";
	/**
	 * Partition counts and the thread count all default to "1".
	 */
	static final String N_BKT_PARTS = "nBktParts";
	static final String N_MEM_PARTS = "nMemParts";
	static final String N_MXM_PARTS = "nMxmParts";
	static final String N_THREADS = "nThreads";
	static final String NOEXEC = "noexec";
	/**
	 * sameSrcOnly and diffSrcOnly are separate flags and both default to "false".
	 */
	static final String SAME_SRC_ONLY = "sameSrcOnly";
	static final String STR_INP_DIR = "strInpDir";
	/**
	 * Weight thresholds and the weight matrix setting default to "0".
	 */
	static final String T_MAX_WGT = "tMaxWgt";
	static final String T_MIN_WGT = "tMinWgt";
	static final String T_WGT_MAT = "tWgtMat";
	static final String USAMP = "usamp";
	static final String WGT_INP_DIR = "wgtInpDir";
	
    // Default values for the parameters above
	static final String ALL_ATTS_DEFAULT = "true";
	static final String BOOT_WGTS_DEFAULT = "false";
	static final String BXM_INP_DIR_DEFAULT = "";
	static final String BXM_ITEM_DEFAULT = "false";
	static final String BXM_LINK_DEFAULT = "true";
	static final String BXM_OUT_DIR_DEFAULT = "";
	static final String BXM_RVID_DEFAULT = "true";
	static final String BXM_TASK_DEFAULT = "true";
	/**
	 * Compare mode defaults to "1".
	 */
	static final String CMP_MODE_DEFAULT = "1";
	static final String DENSE_DEFAULT = "false";
	static final String DIFF_SRC_ONLY_DEFAULT = "false";
	static final String ENCODING_DEFAULT = "latin1";
	static final String ENT_TYPE_DEFAULT = "";
	static final String IXM_MODE_DEFAULT = "false";
	static final String MAX_BKT_PART_DEFAULT = "0";
	/**
	 * Bucket size limit of 500.
	 */
	static final String MAX_BKT_SIZE_DEFAULT = "500";
	static final String MAX_BKT_TAG_DEFAULT = "0";
	static final String MIN_BKT_PART_DEFAULT = "0";
	static final String MIN_BKT_TAG_DEFAULT = "0";
	static final String MPAIR_DEFAULT = "false";
	static final String MSAMP_DEFAULT = "false";
	/**
	 * This default sits out of key order; lookups go by name, so the order has no effect.
	 */
	static final String NOEXEC_DEFAULT = "false";
	static final String N_BKT_PARTS_DEFAULT = "1";
	static final String N_MEM_PARTS_DEFAULT = "1";
	static final String N_MXM_PARTS_DEFAULT = "1";
	static final String N_THREADS_DEFAULT = "1";
	static final String SAME_SRC_ONLY_DEFAULT = "false";
	static final String STR_INP_DIR_DEFAULT = "";
	static final String T_MAX_WGT_DEFAULT = "0";
	static final String T_MIN_WGT_DEFAULT = "0";
	static final String T_WGT_MAT_DEFAULT = "0";
	static final String USAMP_DEFAULT = "false";
	static final String WGT_INP_DIR_DEFAULT = "";

}
