package com.cyrelor.hub.job.process;

/**
 * madpxdata and madpxdump are responsible for loading data from the UNL format into the MPX format.  
 * <p>
 * A triggerjob help process class is used to build the command and execute it as a separate process via ExecTask.
 * madpxdump is a Java class that executes mpxdata underneath, using the UNL table name as the 
 * MEM_TYPE in the mpxdata configuration.  madpxdump parses the UNL file as input, then writes several 
 * configuration files used by mpxdata to read the data from the the UNL file into memory.  madpxdump 
 * then executes mpxdata with the appropriate configuration parameters.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>append</b> (<code>String</code>, default: false): if true, previous MPX files should be appended to</li>
 * <li><b>audhead</b> (<code>String</code>, default: false): if true, is this an audit record 2 header line from the audit record 2/compressed audit merge file</li>
 * <li><b>audRecno</b> (<code>String</code>, default: 2): the record number used for audit record 2 data</li>
 * <li><b>buffSize</b> (<code>String</code>, default: 65536): buffer size used for reading input file</li>
 * <li><b>bxmOutDir</b> (<code>String</code>, default: <blank>): the folder where the BXM output files should be generated</li>
 * <li><b>bxmQryd</b> (<code>String</code>, default: true): if true, write query data to BXM file, if false, write memory data to BXM file</li>
 * <li><b>config_FILE_DATA</b> (<code>String</code>): madcheck supplies the config parameters file data</li>
 * <li><b>config_FILE_ENCODING</b> (<code>String</code>): the character encoding used to read the file</li>
 * <li><b>config</b> (<code>String</code>, default: mpxdata.cfg): the configuration parameters file for the madcheck program</li>
 * <li><b>encoding</b> (<code>String</code>, default: latin1): the character encoding used if reading input file via BufferedReader</li>
 * <li><b>entPrior</b> (<code>String</code>, default: 0): entwise priority score for memory and query entities</li>
 * <li><b>entType</b> (<code>String</code>, default: <blank>): the entity type accociated with this table</li>
 * <li><b>fldDelim</b> (<code>String</code>, default: |): the text field delimiter</li>
 * <li><b>inpFile</b> (<code>String</code>, default: input.dat): the MPI free-format input file</li>
 * <li><b>ixnCode</b> (<code>String</code>, default: <blank>): interaction code</li>
 * <li><b>maxBktTag</b> (<code>String</code>, default: 0): hashed key number range high limit (authoratative mode)</li>
 * <li><b>maxErrs</b> (<code>String</code>, default: 100): maximum number of errors encountered before the program aborts</li>
 * <li><b>maxRecs</b> (<code>String</code>, default: <blank>): maximum number of records used in the comparison (ACE specific)</li>
 * <li><b>memMode</b> (<code>String</code>, default: <blank>): memory mode (place holder)</li>
 * <li><b>memRecno</b> (<code>String</code>, default: 1): the record number used for memory, non-query data</li>
 * <li><b>memType</b> (<code>String</code>, default: <blank>): used for indexed relationships, the name of the entity type used on the memory side</li>
 * <li><b>methods</b> (<code>String</code>, default: false): if true, show methods used for deriving data (033 audit record only)</li>
 * <li><b>minBktTag</b> (<code>String</code>, default: 0): hashed key number range low limit (authoratative mode)</li>
 * <li><b>minQryRole</b> (<code>String</code>, default: 10000): minimum query role for entity processing</li>
 * <li><b>nBktParts</b> (<code>String</code>, default: 1): number of partitions for searching buckets (always 1)</li>
 * <li><b>nMemParts</b> (<code>String</code>, default: 1): number of partitions for memory addressing (always 1)</li>
 * <li><b>nQryParts</b> (<code>String</code>, default: 1): number of partitions for query addressing (always 1)</li>
 * <li><b>noexec</b> (<code>String</code>, default: false): noexec, used for generating data.xml BXM file</li>
 * <li><b>putType</b> (<code>String</code>, default: <blank>): where data should be written using Java MadOutputStream as prefixed string (e.g., FILE:OUTPUT_FILE, PIPE:OUTPUT_FILE, or SERVER:127.0.0.1:50021)</li>
 * <li><b>recSize</b> (<code>String</code>, default: <blank>): the record size within the UNL file, if not provided, defaults to a line ending of ASCII char 10</li>
 * <li><b>rejFile</b> (<code>String</code>, default: reject.dat): rejected records file</li>
 * <li><b>rejOutDir</b> (<code>String</code>, default: .): location of the rejected records output file</li>
 * <li><b>rejOutDir_FILE_ENCODING</b> (<code>String</code>): the character encoding used to read the file</li>
 * <li><b>rejOutDir_FILE_NAMES</b> (<code>String</code>): the folder and filename to write rejected data to</li>
 * <li><b>rptRecs</b> (<code>String</code>, default: 100000): number of records reported through times</li>
 * <li><b>skipRecs</b> (<code>String</code>, default: 0): number of records to advance the input before reading</li>
 * <li><b>strInpDir</b> (<code>String</code>, default: <blank>): stringer input directory (used for constructing bit string key optimization files)</li>
 * <li><b>unlAudSegs</b> (<code>String</code>, default: <blank>): UNL audit segments (defines what audit segments to pull into the compressed audit block)</li>
 * <li><b>unlOutDir</b> (<code>String</code>, default: <blank>): the location of the UNL format files</li>
 * <li><b>unlOutSegs</b> (<code>String</code>, default: <blank>): UNL output segments (defines what segments to build, can build multiple segments)</li>
 * <li><b>verbose</b> (<code>String</code>, default: false): if true, show informational statements</li>
 * <li><b>version</b> (<code>String</code>, default: false): if true, print out the version of the hubdata executable</li>
 * </ul>
 * <p>
 * A number of parameters are also taken from MadCheckJob, such as bemBxmItem, bemBxmTask, etc, that can control the 
 * operation of the mpxdata process during the different steps (load/query/memory).  
 * MadCheckJob then passes these parameters on to MpxdataJob.
 * <p>
 *         
 */
public interface MpxdataJob 
    extends CmdLineJob
{

	/**
	 * Param keys are case-sensitive and must match exactly: noexec is lower case here, while
	 * audRecno and audhead differ only in the case of their second part.
	 */
	static final String APPEND = "append";
	static final String AUD_RECNO = "audRecno";
	static final String AUDHEAD = "audhead";
	static final String BUFF_SIZE = "buffSize";
	static final String BXM_OUT_DIR = "bxmOutDir";
	/**
	 * "true" writes query data to the BXM file and "false" writes memory data.
	 */
	static final String BXM_QRYD = "bxmQryd";
	static final String CONFIG = "config";
	/**
	 * Derived keys are the base key plus a suffix: "config" + "_FILE_DATA" gives
	 * "config_FILE_DATA". They have no defaults, because the caller supplies their values.
	 */
	static final String CONFIG_FILE_DATA = "config_FILE_DATA";
	static final String CONFIG_FILE_ENCODING = "config_FILE_ENCODING";
	static final String ENCODING = "encoding";
	static final String ENT_PRIOR = "entPrior";
	static final String ENT_TYPE = "entType";
	/**
	 * Field delimiter for the input text; the default is a single "|".
	 */
	static final String FLD_DELIM = "fldDelim";
	static final String INP_FILE = "inpFile";
	static final String IXN_CODE = "ixnCode";
	/**
	 * minBktTag and maxBktTag bound the hashed key range from below and above; both default to
	 * "0".
	 */
	static final String MAX_BKT_TAG = "maxBktTag";
	static final String MAX_ERRS = "maxErrs";
	static final String MAX_RECS = "maxRecs";
	static final String MEM_MODE = "memMode";
	static final String MEM_RECNO = "memRecno";
	static final String MEM_TYPE = "memType";
	static final String METHODS = "methods";
	static final String MIN_BKT_TAG = "minBktTag";
	static final String MIN_QRY_ROLE = "minQryRole";
	/**
	 * The three partition counts default to "1", which the class comment says is always the value.
	 */
	static final String N_BKT_PARTS = "nBktParts";
	static final String N_MEM_PARTS = "nMemParts";
	static final String N_QRY_PARTS = "nQryParts";
	static final String NOEXEC = "noexec";
	/**
	 * The value is a prefixed destination such as FILE:OUTPUT_FILE or PIPE:OUTPUT_FILE.
	 */
	static final String PUT_TYPE = "putType";
	/**
	 * When blank, records are split on line feeds (ASCII 10) instead of by a fixed size.
	 */
	static final String REC_SIZE = "recSize";
	static final String REJ_FILE = "rejFile";
	static final String REJ_OUT_DIR = "rejOutDir";
	/**
	 * Derived from the rejOutDir key plus a suffix; these keys give the reject file's name and
	 * encoding.
	 */
	static final String REJ_OUT_DIR_FILE_NAMES = "rejOutDir_FILE_NAMES";
	static final String REJ_OUT_DIR_FILE_ENCODING = "rejOutDir_FILE_ENCODING";
	static final String RPT_RECS = "rptRecs";
	static final String SKIP_RECS = "skipRecs";
	static final String STR_INP_DIR = "strInpDir";
	static final String UNL_AUD_SEGS = "unlAudSegs";
	static final String UNL_OUT_DIR = "unlOutDir";
	static final String UNL_OUT_SEGS = "unlOutSegs";
	static final String VERBOSE = "verbose";
	static final String VERSION = "version";

	// Default values for the parameters above
	static final String APPEND_DEFAULT = "false";
	static final String AUDHEAD_DEFAULT = "false";
	/**
	 * Audit data uses record number 2 and memory data uses record number 1, so the two stay
	 * distinct.
	 */
	static final String AUD_RECNO_DEFAULT = "2";
	/**
	 * 65536 bytes is 64 x 1024, a 64 KiB buffer for reading the input file.
	 */
	static final String BUFF_SIZE_DEFAULT = "65536";
	static final String BXM_OUT_DIR_DEFAULT = "";
	static final String BXM_QRYD_DEFAULT = "true";
	/**
	 * Used as the file name when no config value is given.
	 */
	static final String CONFIG_DEFAULT = "mpxdata.cfg";
	static final String ENCODING_DEFAULT = "latin1";
	static final String ENT_PRIOR_DEFAULT = "0";
	static final String ENT_TYPE_DEFAULT = "";
	static final String FLD_DELIM_DEFAULT = "|";
	static final String INP_FILE_DEFAULT = "input.dat";
	static final String IXN_CODE_DEFAULT = "";
	static final String MAX_BKT_TAG_DEFAULT = "0";
	/**
	 * Processing aborts after 100 errors.
	 */
	static final String MAX_ERRS_DEFAULT = "100";
	static final String MAX_RECS_DEFAULT = "";
	static final String MEM_MODE_DEFAULT = "";
	static final String MEM_RECNO_DEFAULT = "1";
	static final String MEM_TYPE_DEFAULT = "";
	static final String METHODS_DEFAULT = "false";
	static final String MIN_BKT_TAG_DEFAULT = "0";
	/**
	 * Minimum query role for entity processing.
	 */
	static final String MIN_QRY_ROLE_DEFAULT = "10000";
	static final String NOEXEC_DEFAULT = "false";
	static final String N_BKT_PARTS_DEFAULT = "1";
	static final String N_MEM_PARTS_DEFAULT = "1";
	static final String N_QRY_PARTS_DEFAULT = "1";
	static final String PUT_TYPE_DEFAULT = "";
	/**
	 * Blank turns on line-based reading, as described for recSize.
	 */
	static final String REC_SIZE_DEFAULT = "";
	static final String REJ_FILE_DEFAULT = "reject.dat";
	/**
	 * "." writes the reject file into the current working directory.
	 */
	static final String REJ_OUT_DIR_DEFAULT = ".";
	/**
	 * Progress is reported every 100000 records.
	 */
	static final String RPT_RECS_DEFAULT = "100000";
	/**
	 * "0" skips no records before reading starts.
	 */
	static final String SKIP_RECS_DEFAULT = "0";
	static final String STR_INP_DIR_DEFAULT = "";
	static final String UNL_AUD_SEGS_DEFAULT = "";
	static final String UNL_OUT_DIR_DEFAULT = "";
	static final String UNL_OUT_SEGS_DEFAULT = "";
	static final String VERBOSE_DEFAULT = "false";
	static final String VERSION_DEFAULT = "false";

}
