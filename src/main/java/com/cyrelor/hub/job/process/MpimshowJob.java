package com.cyrelor.hub.job.process;

/**
 * Generates a dump of the mpi_ model tables for a given MEM_RECNO.
 * <p>
 * This has no corresponding triggerjob helper process class; it is a Java class 
 * that displays data from the mpi_ tables.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>html</b> (<code>String</code>, default: false): if true, output as HTML</li>
 * <li><b>memRecno</b> (<code>String</code>, default: <blank>): the MEM_RECNO to display</li>
 * </ul>
 * <p>
 *         
 */
public interface MpimshowJob 
    extends CmdLineJob
{

	/**
	 * Output file keys spelled the same as in MadsqlJob.
	 */
	static final String OUTPUT_FILE = "OUTPUT_FILE";
	static final String OUTPUT_FILE_ENCODING = "OUTPUT_FILE_ENCODING";

	static final String HTML = "html";
	/**
	 * The record number whose model tables are dumped; the blank default means none is given.
	 */
	static final String MEM_RECNO = "memRecno";

    // Default values for the parameters above
	static final String HTML_DEFAULT = "false";
	static final String MEM_RECNO_DEFAULT = "";
	
}
