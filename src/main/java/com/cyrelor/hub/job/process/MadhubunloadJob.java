package com.cyrelor.hub.job.process;

/**
 * This Ant call is responsible for unloading the merged data into UNL files 
 * per source table included in the merged dataset.
 * <p>
 * This has no corresponding triggerjob helper process class; it is simply a Java class 
 * that unloads data from the database.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>commitSize</b> (<code>String</code>, default: 0): a blank value indicates we shouldn't commit after we're done</li>
 * <li><b>encoding</b> (<code>String</code>, default: latin1): the default encoding for all file I/O operations</li>
 * <li><b>help</b> (<code>String</code>, default: false): if true, prints the help message</li>
 * <li><b>noExec</b> (<code>String</code>, default: false): if true, prints the actions taken for the operation, but doesn't actually load the data</li>
 * <li><b>objCode</b> (<code>String</code>, default: <blank>): optional, if supplied, the table to process</li>
 * <li><b>orderBy</b> (<code>String</code>, default: <blank>): optional, if supplied, the list of columns to order by</li>
 * <li><b>tabList</b> (<code>String</code>, default: ALL): optional, a list of tables that includes only those having column mappings input to the source tables</li>
 * <li><b>unlDir</b> (<code>String</code>): the path to the output folder</li>
 * <li><b>verbose</b> (<code>String</code>, default: false): if true, prints statements about the status of the process</li>
 * <li><b>version</b> (<code>String</code>, default: false): if ture, prints the version of the process</li>
 * </ul>
 * <p>
 *         
 */
public interface MadhubunloadJob 
    extends UnlJob
{

	/**
	 * Adds orderBy, the list of columns to sort by; blank means no ordering is given.
	 */
	static final String COMMIT_SIZE = "commitSize";
	static final String ENCODING = "encoding";
	static final String HELP = "help";
	static final String NO_EXEC = "noExec";
	static final String OBJ_CODE = "objCode";
	static final String ORDER_BY = "orderBy";
	static final String TAB_LIST = "tabList";
	static final String UNL_DIR = "unlDir";
	static final String VERBOSE = "verbose";
	static final String VERSION = "version";

    // Default values for the parameters above
	static final String COMMIT_SIZE_DEFAULT = "0";
	static final String ENCODING_DEFAULT = "latin1";
	static final String HELP_DEFAULT = "false";
	static final String NO_EXEC_DEFAULT = "false";
	/**
	 * Blank means no single table is named, so the tab list decides which tables to unload.
	 */
	static final String OBJ_CODE_DEFAULT = "";
	static final String ORDER_BY_DEFAULT = "";
	/**
	 * "ALL" selects every table instead of a named list.
	 */
	static final String TAB_LIST_DEFAULT = "ALL";
	static final String UNL_DIR_DEFAULT = "";
	static final String VERBOSE_DEFAULT = "false";
	static final String VERSION_DEFAULT = "false";
	
}
