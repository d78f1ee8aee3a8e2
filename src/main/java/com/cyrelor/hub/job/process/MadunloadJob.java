package com.cyrelor.hub.job.process;

/**
 * madunload will unload UNL-formatted records.
 * <p>
 * This has no corresponding triggerjob helper process class; it is simply a Java class 
 * that unloads data from the database.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>encoding</b> (<code>String</code>, default: latin1): the input character set</li>
 * <li><b>outFile</b> (<code>String</code>, default: <blank>): if supplied, the output file</li>
 * <li><b>tabName</b> (<code>String</code>, default: <blank>): table name to unload</li>
 * </ul>
 * <p>
 *         
 */
public interface MadunloadJob 
    extends CmdLineJob
{

	/**
	 * Keys are case-sensitive, so tabName and outFile must be spelled exactly.
	 */
	static final String ENCODING = "encoding";
	static final String OUT_FILE = "outFile";
	static final String TAB_NAME = "tabName";

    // Default values for the parameters above
	static final String ENCODING_DEFAULT = "latin1";
	/**
	 * Blank output file and table name mean neither has been supplied.
	 */
	static final String OUT_FILE_DEFAULT = "";
	static final String TAB_NAME_DEFAULT = "";
	
}
