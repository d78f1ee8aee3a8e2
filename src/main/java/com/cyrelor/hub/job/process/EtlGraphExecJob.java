package com.cyrelor.hub.job.process;

/**
 * This Ant Job will execute a supplied CloverETL data integration graph (XML file) 
 * with the supplied parameters.  Parameters are defined in a ini format more or less.
 * <p>
 * <b>Accepted params:</b>
 * <ul>
 * <li><b>mad.etl.basedir</b> (<code>String</code>, default: .): the base folder for the CloverETL installation</li>
 * <li><b>mad.etl.heap.megabytes</b> (<code>String</code>, default: 256): the amount of memory to use for the JVM, in MB</li>
 * <li><b>mad.etl.graph.addlargs</b> (<code>String</code>): if defined, any additional parameters for the CloverETL run</li>
 * <li><b>mad.etl.tmp.dir</b> (<code>String</code>): if defined, where temporary data can be stored</li>
 * </ul>
 * <p>
 * <b>KnowledgeInstances accepted:</b>
 * <ul>
 * <li><b>graphType</b> (<code>String</code>): specifies the way to obtain the CloverETL XML file, required.  One of:
 * <ul>
 * <li><b>localGraph</b>: the graph XML file is found locally on the filesystem</li>
 * <li><b>remoteGraph</b>: the graph XML file is fetched via URL</li>
 * <li><b>graphXml</b>: the graph XML is referenced inline as a KPR</li>
 * </ul>
 * </li>
 * <li><b>mad.etl.graph.file</b> (<code>String</code>): the name of the graph XML file to execute; if absent, mad.etl.graph.dir and mad.etl.config.file must be defined</li>
 * <li><b>mad.etl.graph.dir</b> (<code>String</code>): the location of the CloverETL XML graph files, required, except if mad.etl.graph.file is defined</li>
 * <li><b>mad.etl.config.file</b> (<code>String</code>): the name of the configuration file to control the graph run; if absent, the configContents will be created as a file</li>
 * <li><b>configContents</b> (<code>String</code>): the contents of the configuration file to use as the graph parameters, if any; used when mad.etl.config.file is not defined, required</li>
 * </ul>
 *         
 */
public interface EtlGraphExecJob 
    extends AntJob
{
    /**
     * Licence text carried as an interface constant, which makes it implicitly public.
     */
    static final String copyright = 
    	"Licensed Materials -- Property of Example Holdings\n" +
        "(c) Copyright Example Holdings 2013, 2014\n"+
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Holdings.";

    /**
     * Every param key lives under the mad.etl. prefix, except the graph type, its three values and
     * configContents.
     */
    static final String ETL_BASEDIR = "mad.etl.basedir";
    static final String ETL_JAVA_HEAP_SIZE = "mad.etl.heap.megabytes";
    static final String ETL_EXEC_PARAMS = "mad.etl.graph.addlargs";
    static final String ETL_TEMP_DIR = "mad.etl.tmp.dir";
    static final String ETL_GRAPH_FILE_NAME = "mad.etl.graph.file";
    static final String ETL_GRAPH_DIR = "mad.etl.graph.dir";
    static final String ETL_CONFIG_FILE_NAME = "mad.etl.config.file";
    /**
     * Log folder and results file keys, which the class comment does not list.
     */
    static final String ETL_EXEC_LOG_DIR = "mad.etl.log.dir";
    static final String ETL_EXEC_RESULTS_FILE = "mad.etl.results.file";
    /**
     * Must be one of the three values that follow: a local file, a file fetched by URL, or inline
     * graph XML.
     */
    static final String ETL_GRAPH_TYPE = "graphType";
    static final String ETL_LOCAL_GRAPH = "localGraph";
    static final String ETL_REMOTE_GRAPH = "remoteGraph";
    static final String ETL_GRAPH_XML = "graphXml";
    /**
     * Holds the inline configuration text, which is written out as a file when mad.etl.config.file
     * is absent.
     */
    static final String ETL_CONFIG_CONTENTS = "configContents";

	// Defaults and the Ant target used to execute the graph
	static final String ETL_BASEDIR_DEFAULT = ".";
	/**
	 * Megabytes kept as a string, so "256" means a 256 MB heap for the graph run.
	 */
	static final String ETL_JAVA_HEAP_DEFAULT = "256";
	/**
	 * Name of the Ant target that actually runs the graph; it must match the target defined in the
	 * build file.
	 */
	static final String ETL_EXEC_ANT_TARGET = "exec_clover_graph";
	/**
	 * Java accepts "latin1" as an alias for ISO-8859-1.
	 */
	static final String ETL_EXEC_ENCODING_DEFAULT = "latin1";

}
