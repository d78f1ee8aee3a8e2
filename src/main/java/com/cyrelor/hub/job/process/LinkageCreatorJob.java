package com.cyrelor.hub.job.process;

/**
 * This Ant call will execute the linkage creation process, with the mad.lc.mode parameter indicating 
 * whether the configuration should use MPX or BXM.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>mad.lc.basedir</b> (<code>String</code>, default: linkage): where the input and output folder structure resides</li>
 * <li><b>mad.lc.entitylist</b> (<code>String</code>, default: person|mdmper,org|mdmorg): vertical slice list of entity types with MDM record id attribute name</li>
 * <li><b>mad.lc.mode</b> (<code>String</code>, default: BXM): one of MPX or BXM</li>
 * <li><b>mad.lc.bxmout.dir</b> (<code>String</code>): output location for BXM input files</li>
 * <li><b>mad.lc.chunksize</b> (<code>String</code>, default: 120000): record threshold for writing a BXM input file chunk</li>
 * <li><b>mad.lc.inputbuffersize</b> (<code>String</code>, default: 10000): number of records before processing records from the input stream</li>
 * <li><b>mad.lc.outputbuffersize</b> (<code>String</code>, default: 10000): number of records before flushing to the BXM output data stream</li>
 * <li><b>mad.lc.format</b> (<code>String</code>, default: S2R2T12I2): the linkage format (S2R2T12I2 or S2T8)</li>
 * <li><b>mad.lc.user</b> (<code>String</code>, default: blder): the name of the user submitting work to the Illum queue</li>
 * <li><b>mad.lc.debug</b> (<code>String</code>, default: 1): determines whether debugging output is generated (0 to suppress, 1 to generate)</li>
 * </ul>
 *         
 */
public interface LinkageCreatorJob 
{
    static final String copyright = 
    	"Licensed Materials -- Property of Example Holdings\n" +
        "(c) Copyright Example Holdings 2013, 2014\n"+
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Holdings.";

    /**
     * All keys share the mad.lc. prefix; every one has a default below except the BXM output
     * folder.
     */
    static final String BASEDIR = "mad.lc.basedir";
    static final String ENTITY_LIST = "mad.lc.entitylist";
    /**
     * Accepts MPX or BXM and defaults to BXM.
     */
    static final String MODE = "mad.lc.mode";
    static final String BXM_OUTPUT_LOC = "mad.lc.bxmout.dir";
    static final String CHUNK_SIZE = "mad.lc.chunksize";
    static final String INPUT_BUFFER_SIZE = "mad.lc.inputbuffersize";
    static final String OUTPUT_BUFFER_SIZE = "mad.lc.outputbuffersize";
    static final String ID_FORMAT = "mad.lc.format";
    static final String UPDATE_USER = "mad.lc.user";
    static final String DEBUG = "mad.lc.debug";

    // Default values for the parameters above
	static final String BASEDIR_DEFAULT = "linkage";
	/**
	 * Comma-separated pairs of "entityType|recordIdAttribute", so this default maps person to
	 * mdmper and org to mdmorg.
	 */
	static final String ENTITY_LIST_DEFAULT = "person|mdmper,org|mdmorg";
	static final String MODE_DEFAULT = "BXM";
	/**
	 * All sizes are record counts kept as strings: a BXM chunk is written every 120000 records,
	 * and input and output are buffered 10000 records at a time.
	 */
	static final String CHUNK_SIZE_DEFAULT = "120000";
	static final String INPUT_BUFFER_SIZE_DEFAULT = "10000";
	static final String OUTPUT_BUFFER_SIZE_DEFAULT = "10000";
	/**
	 * The only other format named here is S2T8.
	 */
	static final String ID_FORMAT_DEFAULT = "S2R2T12I2";  // or S2T8
	static final String UPDATE_USER_DEFAULT = "blder";
	/**
	 * "1" turns debugging output on and "0" turns it off.
	 */
	static final String DEBUG_DEFAULT = "1";

}
