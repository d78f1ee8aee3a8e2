package com.cyrelor.hub.job.process;

/**
 * This Ant call is used to execute numerous times for each SQL-only (non-UNL) table during the 
 * midstream process.  Most folders included in the model will have a single madentload execution.
 * <p>
 * This has no corresponding triggerjob helper process class; it is simply a Java class 
 * that loads data into the database.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>commitSize</b> (<code>String</code>, default: <empty>): how many records to commit at a time</li>
 * <li><b>encoding</b> (<code>String</code>, default: latin1): the default encoding for all file I/O</li>
 * <li><b>entType</b> (<code>String</code>, default: <empty>): entity type to process</li>
 * <li><b>help</b> (<code>String</code>, default: false): if true, prints the usage text</li>
 * <li><b>index</b> (<code>String</code>, default: false): if true, builds indexes on column mappings</li>
 * <li><b>loaddata</b> (<code>String</code>, default: false): if true, actually loads the data</li>
 * <li><b>maxErrs</b> (<code>String</code>, default: <empty>): the number of re-executions before considering a failure</li>
 * <li><b>noExec</b> (<code>String</code>, default: false): if true, doesn't actually load the data</li>
 * <li><b>onepass</b> (<code>String</code>, default: false): if true, executes the constraints immediately, otherwise defers them to the end of the load</li>
 * <li><b>otherArgs</b> (<code>String</code>): other arguments, currently unused</li>
 * <li><b>remote</b> (<code>String</code>, default: false): if true, assumes the UNL files are not local</li>
 * <li><b>rptPfx</b> (<code>String</code>): output file prefix for reports and logs</li>
 * <li><b>tabList</b> (<code>String</code>, default: ALL): a list of tables to process, if null, defaults to tables having column mappings input to the input tables</li>
 * <li><b>truncate</b> (<code>String</code>, default: false): if true, empties the database tables before loading data</li>
 * <li><b>unlDir</b> (<code>String</code>): the path to the input folder</li>
 * <li><b>useint</b> (<code>String</code>, default: false): if true, attempts to use intermediate tables to load data</li>
 * <li><b>verbose</b> (<code>String</code>, default: false): if true, prints informative messages in the log</li>
 * <li><b>version</b> (<code>String</code>, default: false): if true, prints the version of the process</li>
 * </ul>
 * <p>
 *         
 */
public interface MadentloadJob 
    extends CmdLineJob
{

	/**
	 * Param keys are case-sensitive, and noExec here is spelled differently from noexec in the Mpx
	 * jobs.
	 */
	static final String COMMIT_SIZE = "commitSize";
	static final String ENCODING = "encoding";
	static final String ENT_TYPE = "entType";
	static final String HELP = "help";
	static final String INDEX = "index";
	static final String LOADDATA = "loaddata";
	static final String MAX_ERRS = "maxErrs";
	static final String NO_EXEC = "noExec";
	static final String ONEPASS = "onepass";
	static final String OTHER_ARGS = "otherArgs";
	static final String REMOTE = "remote";
	static final String RPT_PFX = "rptPfx";
	static final String TAB_LIST = "tabList";
	static final String TRUNCATE = "truncate";
	static final String UNL_DIR = "unlDir";
	static final String USEINT = "useint";
	static final String VERBOSE = "verbose";
	static final String VERSION = "version";

    // Default values for the parameters above
	static final String COMMIT_SIZE_DEFAULT = "";
	/**
	 * Java accepts "latin1" as an alias for ISO-8859-1.
	 */
	static final String ENCODING_DEFAULT = "latin1";
	static final String ENT_TYPE_DEFAULT = "";
	static final String HELP_DEFAULT = "false";
	static final String INDEX_DEFAULT = "false";
	static final String LOADDATA_DEFAULT = "false";
	/**
	 * An empty default means the value is left blank rather than given a number.
	 */
	static final String MAX_ERRS_DEFAULT = "";
	static final String NO_EXEC_DEFAULT = "false";
	/**
	 * "false" defers constraints to the end of the load, while "true" applies them immediately.
	 */
	static final String ONEPASS_DEFAULT = "false";
	static final String OTHER_ARGS_DEFAULT = "";
	static final String REMOTE_DEFAULT = "false";
	static final String RPT_PFX_DEFAULT = "";
	/**
	 * "ALL" selects every table instead of a named list.
	 */
	static final String TAB_LIST_DEFAULT = "ALL";
	/**
	 * "true" empties the target tables before the load, so it stays off unless asked for.
	 */
	static final String TRUNCATE_DEFAULT = "false";
	static final String UNL_DIR_DEFAULT = "";
	/**
	 * "true" tries to load through intermediate tables.
	 */
	static final String USEINT_DEFAULT = "false";
	static final String VERBOSE_DEFAULT = "false";
	static final String VERSION_DEFAULT = "false";
	
}
