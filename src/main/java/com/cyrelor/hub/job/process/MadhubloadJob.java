package com.cyrelor.hub.job.process;

/**
 * This Ant call is responsible for ultimately loading all source data into the raw tables.  
 * A single process or set of these processes will exist for each source folder.
 * <p>
 * This has no corresponding triggerjob helper process class; it is simply a Java class 
 * that loads data into the database.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>commitSize</b> (<code>String</code>, default: <blank>): a blank value indicates we shouldn't commit after we're done</li>
 * <li><b>encoding</b> (<code>String</code>, default: latin1): the default encoding for all file I/O operations</li>
 * <li><b>help</b> (<code>String</code>, default: false): if true, prints the help message</li>
 * <li><b>index</b> (<code>String</code>, default: false): if true, builds indexes on column mappings</li>
 * <li><b>loaddata</b> (<code>String</code>, default: false): the default is not to load data, we assume a previous step in the process has already loaded the data</li>
 * <li><b>maxErrs</b> (<code>String</code>, default: <blank>): the number of re-executions before considering a failure</li>
 * <li><b>noExec</b> (<code>String</code>, default: false): if true, prints the actions taken for the operation, but doesn't actually load the data</li>
 * <li><b>objCode</b> (<code>String</code>, default: <blank>): if supplied, which table to process</li>
 * <li><b>onepass</b> (<code>String</code>, default: false): if true, executes the constraints immediately, otherwise defers them to the end of the load</li>
 * <li><b>otherArgs</b> (<code>String</code>, default: <blank>): other arguments, currently unused</li>
 * <li><b>remote</b> (<code>String</code>, default: false): if true, assumes the UNL files are not local</li>
 * <li><b>tabList</b> (<code>String</code>, default: ALL): a list of tables that includes only those having column mappings input to the source tables</li>
 * <li><b>truncate</b> (<code>String</code>, default: false): if true, empties the database tables before loading data</li>
 * <li><b>unlDir</b> (<code>String</code>): the path to the input folder</li>
 * <li><b>useint</b> (<code>String</code>, default: false): if true, attempts to use intermediate tables to load data</li>
 * <li><b>verbose</b> (<code>String</code>, default: false): if true, prints statements about the status of the process</li>
 * <li><b>version</b> (<code>String</code>, default: false): if ture, prints the version of the process</li>
 * </ul>
 * <p>
 *         
 */
public interface MadhubloadJob 
    extends UnlJob
{

	/**
	 * Extends UnlJob rather than CmdLineJob, unlike the entity load job; the key spellings still
	 * match it.
	 */
	static final String COMMIT_SIZE = "commitSize";
	static final String ENCODING = "encoding";
	static final String HELP = "help";
	static final String INDEX = "index";
	static final String LOADDATA = "loaddata";
	static final String MAX_ERRS = "maxErrs";
	static final String NO_EXEC = "noExec";
	static final String OBJ_CODE = "objCode";
	static final String ONEPASS = "onepass";
	static final String OTHER_ARGS = "otherArgs";
	static final String REMOTE = "remote";
	static final String TAB_LIST = "tabList";
	static final String TRUNCATE = "truncate";
	static final String UNL_DIR = "unlDir";
	static final String USEINT = "useint";
	static final String VERBOSE = "verbose";
	static final String VERSION = "version";

    // Default values for the parameters above
	static final String COMMIT_SIZE_DEFAULT = "";
	static final String ENCODING_DEFAULT = "latin1";
	static final String HELP_DEFAULT = "false";
	static final String INDEX_DEFAULT = "false";
	/**
	 * "false" assumes an earlier step has already loaded the data.
	 */
	static final String LOADDATA_DEFAULT = "false";
	static final String MAX_ERRS_DEFAULT = "";
	static final String NO_EXEC_DEFAULT = "false";
	/**
	 * objCode takes the place of the entity load job's entType: it names one table to process.
	 */
	static final String OBJ_CODE_DEFAULT = "";
	static final String ONEPASS_DEFAULT = "false";
	static final String OTHER_ARGS_DEFAULT = "";
	static final String REMOTE_DEFAULT = "false";
	static final String TAB_LIST_DEFAULT = "ALL";
	/**
	 * "true" empties the target tables before the load.
	 */
	static final String TRUNCATE_DEFAULT = "false";
	static final String UNL_DIR_DEFAULT = "";
	static final String USEINT_DEFAULT = "false";
	static final String VERBOSE_DEFAULT = "false";
	static final String VERSION_DEFAULT = "false";
	
}
