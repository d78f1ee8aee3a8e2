package com.cyrelor.hub.job.process;

/**
 * The call to madsql comes either explicitly or from the mpxcheck TriggerJob.  It will execute a .sql file 
 * against the merged or mpi_ data, or it can be used to unload raw tables in a non-UNL format (SQL INSERT 
 * statements instead).
 * <p>
 * This has no corresponding triggerjob helper process class; it is simply a Java class 
 * that executes SQL against the database and/or unloads raw data into a non-UNL format.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>in</b> (<code>String</code>, default: latin1): the input character set</li>
 * <li><b>out</b> (<code>String</code>, default: latin1): the output character set</li>
 * <li><b>quiet</b> (<code>String</code>, default: false): if true, does not print to standard out</li>
 * <li><b>sqlfile</b> (<code>String</code>): the .sql file to execute against the table</li>
 * <li><b>sqlstmt</b> (<code>String</code>): if sqlfile is not supplied, this SQL statement is executed instead</li>
 * <li><b>unload</b> (<code>String</code>, default: false): if true, the sqlfile contains SQL statements that unload some data</li>
 * </ul>
 * <p>
 *         
 */
public interface MadsqlJob 
    extends CmdLineJob
{

	/**
	 * Upper-case keys for the output file and its encoding, separate from the lower-case command
	 * parameters below.
	 */
	static final String OUTPUT_FILE = "OUTPUT_FILE";
	static final String OUTPUT_FILE_ENCODING = "OUTPUT_FILE_ENCODING";

	/**
	 * Input and output character sets are set separately, and both default to latin1.
	 */
	static final String IN = "in";
	static final String OUT = "out";
	static final String QUIET = "quiet";
	static final String SQLFILE = "sqlfile";
	/**
	 * Used only when sqlfile is not supplied.
	 */
	static final String SQLSTMT = "sqlstmt";
	/**
	 * "true" marks the sqlfile statements as unloading data.
	 */
	static final String UNLOAD = "unload";

    // Default values for the parameters above
	static final String IN_DEFAULT = "latin1";
	static final String OUT_DEFAULT = "latin1";
	static final String QUIET_DEFAULT = "false ";
	static final String SQLFILE_DEFAULT = "";
	static final String SQLSTMT_DEFAULT = "";
	static final String UNLOAD_DEFAULT = "false";

}
