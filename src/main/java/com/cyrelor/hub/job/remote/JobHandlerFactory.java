/*
 * Maps a job name to the handler class that runs it and creates handler objects on demand. A
 * single factory is built lazily on the first getInstance call, and its constructor fills a table
 * from job name to fully qualified class name once. getJobHandler looks the name up, loads the
 * class by reflection and returns a new instance on every call. An unknown name yields null, while
 * a failure to load or create the class is logged and rethrown unchecked.
 */
package com.cyrelor.hub.job.remote;

import com.cyrelor.hub.util.messages.Messages;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Job Handler factory. Resolves job handler to call by job name.
 */
public class JobHandlerFactory {
    public static final String copyright =
        "Licensed Materials -- Property of Acme Software\n" +
        "(c) Copyright Acme Software 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

    private static final Log log = LogFactory.getLog(JobHandlerFactory.class);
    /**
     * This stays null until the first getInstance call creates the factory. Later calls return
     * that same object.
     */
    private static JobHandlerFactory instance;
    /**
     * The values are class names held as strings, so no handler class is loaded until a job asks
     * for it.
     */
    private HashMap<String, String> jobHandlers;

    private JobHandlerFactory() {
        loadHandlers();
    }
    
    public static JobHandlerFactory getInstance() {
        if (instance == null) {
            instance = new JobHandlerFactory();
        }
        return instance;
    }

    private void loadHandlers() {
        jobHandlers = new HashMap<String, String>();
        // Keys must match the incoming job name exactly, including case. Names come in mixed
        // styles, such as "Generate_Weights" and "mpxsort". Putting the same key twice would keep
        // only the later class name.
        jobHandlers.put("Bucket_Analysis_Preparation", "com.cyrelor.hub.job.remote.handlers.BucketAnalyticsPrepareHandler");
        jobHandlers.put("Deploy_Configuration_Project", "com.cyrelor.hub.job.remote.handlers.ConfigDeployHandler");
        jobHandlers.put("madunlload", "com.cyrelor.hub.job.remote.handlers.MadunlloadHandler");
        jobHandlers.put("madunlunload", "com.cyrelor.hub.job.remote.handlers.MadunlunloadHandler");
        jobHandlers.put("mpimcomp", "com.cyrelor.hub.job.remote.handlers.MpimcompHandler");
        jobHandlers.put("mpxcomp", "com.cyrelor.hub.job.remote.handlers.MpxcompHandler");
        jobHandlers.put("mpxdata", "com.cyrelor.hub.job.remote.handlers.MpxdataHandler");
        jobHandlers.put("mpxfreq", "com.cyrelor.hub.job.remote.handlers.MpxfreqHandler");
        jobHandlers.put("mpxfsdvd", "com.cyrelor.hub.job.remote.handlers.MpxfsdvdHandler");
        jobHandlers.put("mpxlink", "com.cyrelor.hub.job.remote.handlers.MpxlinkHandler");
        jobHandlers.put("mpxprep", "com.cyrelor.hub.job.remote.handlers.MpxprepHandler");
        jobHandlers.put("mpxredvd", "com.cyrelor.hub.job.remote.handlers.MpxredvdHandler");
        jobHandlers.put("mpxsort", "com.cyrelor.hub.job.remote.handlers.MpxsortHandler");
        jobHandlers.put("mpxrule", "com.cyrelor.hub.job.remote.handlers.MpxruleHandler");
        jobHandlers.put("mpxxeia", "com.cyrelor.hub.job.remote.handlers.MpxxeiaHandler");
        jobHandlers.put("Remote_Graph_Execution", "com.cyrelor.hub.job.remote.handlers.EtlGraphExecHandler");
        jobHandlers.put("Resume_Hub", "com.cyrelor.hub.job.remote.handlers.ResumeEngineHandler");
        jobHandlers.put("Suspend_Hub", "com.cyrelor.hub.job.remote.handlers.SuspendEngineHandler");
        jobHandlers.put("Generate_Weights", "com.cyrelor.hub.job.remote.handlers.WeightGenerationHandler");
        jobHandlers.put("Validate_Weights", "com.cyrelor.hub.job.remote.handlers.WeightValidationHandler");
        jobHandlers.put("Index_Members", "com.cyrelor.hub.job.remote.handlers.IndexMembersHandler");
        jobHandlers.put("Index_UNLs", "com.cyrelor.hub.job.remote.handlers.IndexUNLsHandler");
        jobHandlers.put("Cluster_Config", "com.cyrelor.hub.job.remote.handlers.ClusterConfigHandler");
        jobHandlers.put("Bulk_Relationship_Link", "com.cyrelor.hub.job.remote.handlers.BulkRelLinkHandler");
        jobHandlers.put("Index_Entities", "com.cyrelor.hub.job.remote.handlers.IndexEntitiesHandler");
    }

    /**
     * Returns handler for the given job name, or null if no handler is registered for it.
     * @param jobName
     * @return
     */
    public IJobHandler getJobHandler(String jobName) {
        // A name that is absent, or a null name, which HashMap accepts as a key but which is never
        // mapped here, gives null and leads to the null return below.
        String handlerName = jobHandlers.get(jobName);

        // The check avoids building the trace string when trace logging is off.
        if (log.isTraceEnabled()) {
            log.trace(new StringBuilder("getJobHandler - jobHandlers.get('")
                .append(jobName).append("') = '")
                .append(handlerName).append("'").toString());
        }

        if (handlerName == null) {
            return null;
        }

        try {                
            // The class is resolved only at this point, so a misspelled class name in the table
            // goes unnoticed until its job is requested.
            Class<?> c = Class.forName(handlerName);
            // This needs an accessible no-argument constructor and creates a new handler per call,
            // with nothing cached. A class that is not an IJobHandler fails the cast with a
            // ClassCastException, which the general catch below handles.
            return (IJobHandler) c.newInstance();
        } catch (ClassNotFoundException ex) {
           String msg = Messages.format("JobHandlerFactory.classNotFoundError",
                                        new Object[] 
                                            {ex.getMessage()} );
           log.error(msg);            
           // The exception is wrapped with its cause kept, so callers receive an unchecked
           // exception rather than a null they might mistake for an unknown job name.
           throw new RuntimeException(ex);
        } catch (Exception ex) {
           String msg = Messages.format("JobHandlerFactory.unknownError",
                                        new Object[] 
                                             {ex.getMessage()} );
           log.error(msg);
            throw new RuntimeException(ex);
        }
    }

}
