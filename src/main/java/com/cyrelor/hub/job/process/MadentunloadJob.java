package com.cyrelor.hub.job.process;

/**
 * This Ant call is reponsible for unloading SQL-only (non-UNL) tables in the source tables.
 * <p>
 * This has no corresponding triggerjob helper process class; it is simply a Java class 
 * that unloads data from the database.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>commitSize</b> (<code>String</code>, default: 0): a blank value indicates we shouldn't commit after we're done</li>
 * <li><b>encoding</b> (<code>String</code>, default: latin1): the default encoding for all file I/O operations</li>
 * <li><b>entType</b> (<code>String</code>, default: <blank>): if supplied, which entity type to process</li>
 * <li><b>help</b> (<code>String</code>, default: false): if true, prints the help message</li>
 * <li><b>noExec</b> (<code>String</code>, default: false): if true, prints the actions taken for the operation, but doesn't actually load the data</li>
 * <li><b>rptPfx</b> (<code>String</code>, default: <blank>): the prefix used for report output file names - if present, a report is generated</li>
 * <li><b>tabList</b> (<code>String</code>, default: ALL): a list of tables that includes only those having column mappings input to the source tables</li>
 * <li><b>unlDir</b> (<code>String</code>): the path to the output directory</li>
 * <li><b>verbose</b> (<code>String</code>, default: false): if true, prints statements about the status of the process</li>
 * <li><b>version</b> (<code>String</code>, default: false): if ture, prints the version of the process</li>
 * </ul>
 * <p>
 *         
 */
public interface MadentunloadJob 
    extends CmdLineJob
{

	/**
	 * Same key spellings as the load job, limited to the options an unload takes.
	 */
	static final String COMMIT_SIZE = "commitSize";
	static final String ENCODING = "encoding";
	static final String ENT_TYPE = "entType";
	static final String HELP = "help";
	static final String NO_EXEC = "noExec";
	static final String RPT_PFX = "rptPfx";
	static final String TAB_LIST = "tabList";
	static final String UNL_DIR = "unlDir";
	static final String VERBOSE = "verbose";
	static final String VERSION = "version";

    // Default values for the parameters above
	static final String COMMIT_SIZE_DEFAULT = "0";
	static final String ENCODING_DEFAULT = "latin1";
	/**
	 * Blank means no single entity type is picked.
	 */
	static final String ENT_TYPE_DEFAULT = "";
	static final String HELP_DEFAULT = "false";
	static final String NO_EXEC_DEFAULT = "false";
	/**
	 * A report is produced only when a prefix is given, so blank means no report.
	 */
	static final String RPT_PFX_DEFAULT = "";
	/**
	 * "ALL" selects every table instead of a named list.
	 */
	static final String TAB_LIST_DEFAULT = "ALL";
	static final String UNL_DIR_DEFAULT = "";
	static final String VERBOSE_DEFAULT = "false";
	static final String VERSION_DEFAULT = "false";
	
}
