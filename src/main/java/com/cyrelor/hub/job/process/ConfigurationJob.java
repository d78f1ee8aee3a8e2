package com.cyrelor.hub.job.process;

/**
 * When building XML configurations for the Hub services, this Ant Job can be used 
 * to call the Hub and compile the XML files, then write the results locally.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>noexec</b> (<code>String</code>, literal): if defined, indicates we should not actually execute the job, just declare the options</li>
 * <li><b>clusterConfig</b> (<code>String</code>, literal): if defined, compile the index profile for a Big Index instance.</li>
 * </ul>
 * <p>
 * <b>KnowledgeInstances accepted:</b>
 * <ul>
 * <li><b>MODEL_XML</b> (<code>KnowledgeInstance</code>, alias): the name of the file to compile the eview model into, required</li>
 * <li><b>ALGORITHM_XML</b> (<code>KnowledgeInstance</code>, alias): the name of the file to compile the algorithm set into, required</li>
 * <li><b>CONFIG_XML</b> (<code>KnowledgeInstance</code>, alias): the name ofthe file to compile the service configuration into, required; if in cluster mode, used for illum (integrate match specs)</li>
 * <li><b>STRING_DATA_XML</b> (<code>KnowledgeInstance</code>, alias): the name of the file to compile the string data into, required</li>
 * <li><b>INSPECTOR_XML</b> (<code>KnowledgeInstance</code>, alias): the name of the file to compile the match inspector rules into, required; if in cluster mode, used for bxm (integrate entity/relationship definitions)</li>
 * <li><b>WEBMODULES_XML</b> (<code>KnowledgeInstance</code>, alias): the name of the file to compile the WebModules into, required</li>
 * <li><b>INDEX_CONFIG_XML</b> (<code>KnowledgeInstance</code>, alias): the name ofthe file to compile the index service configuration into, required</li>
 * <li><b>BIGINDEX_CONFIG_XML</b> (<code>KnowledgeInstance</code>, alias): the name ofthe file to compile the index service configuration into, if in cluster mode and required</li>
 * </ul>
 *
 */
public interface ConfigurationJob 
    extends BaseConfigurationJob
{
    static final String copyright = 
    	"Licensed Materials -- Property of Example Holdings\n" +
        "(c) Copyright Example Holdings 2013, 2014\n"+
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Holdings.";

    /**
     * Alias keys for the compiled output files; each value equals its constant's name, so the
     * names listed in the class comment can be used directly.
     */
    public static final String MODEL_XML = "MODEL_XML";
    public static final String ALGORITHM_XML = "ALGORITHM_XML";
    public static final String CONFIG_XML = "CONFIG_XML";
    public static final String STRING_DATA_XML = "STRING_DATA_XML";
    public static final String INSPECTOR_XML = "INSPECTOR_XML";
    public static final String WEBMODULES_XML = "WEBMODULES_XML";
    public static final String INDEX_CONFIG_XML = "INDEX_CONFIG_XML";

    /**
     * Option keys, all lower camel case; noexec only declares the options, and clusterConfig
     * switches to compiling the Big Index profile.
     */
    public static final String OPTION_NO_EXEC = "noexec";
    public static final String OPTION_CLUSTER_CONFIG = "clusterConfig";

    /**
     * Used only in cluster mode, where CONFIG_XML and INSPECTOR_XML also take on the cluster
     * meanings given in the class comment.
     */
    public static final String BIGINDEX_CONFIG_XML = "BIGINDEX_CONFIG_XML";

	/**
	 * Prefix and suffix for UNL data file names; the prefix is also reused for table names below.
	 */
	public static final String UNLFILE_PREFIX = "mpi_";
	public static final String UNLFILE_POSTFIX = ".unl";

	/**
	 * Column prefixes end with the "|" separator, so any name appended to them follows the
	 * separator directly.
	 */
	public static final String COLUMN_PREFIX_MEM = "C|MEM|";
	public static final String COLUMN_PREFIX_REL = "C|REL|";
	public static final String ERROR_VALIDATION = "validation";
	// Services table and column
	public static final String ENTTYPE_TABLE = UNLFILE_PREFIX + "enttype";
	public static final String ENTTYPE_COLUMN = "enttype";


}
