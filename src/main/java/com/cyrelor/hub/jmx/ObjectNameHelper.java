package com.cyrelor.hub.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * JMX object names of the hub's MBeans, all in the domain {@link #DOMAIN}.
 */
public final class ObjectNameHelper {

    private static final String DOMAIN = "com.cyrelor.hub";

    private ObjectNameHelper() {
    }

    /** The engine name of MPINet, and its category. */
    public static String getMpiNetCategory() {
        return "MPINet";
    }

    public static String getMpiNetRoot() {
        return DOMAIN + ":category=" + getMpiNetCategory();
    }

    public static String getEngineRoot(String engineName) {
        return DOMAIN + ":category=Engine,name=" + engineName;
    }

    public static String getJobRoot() {
        return DOMAIN + ":category=JobManager";
    }

    /** Adds the cluster key to the root name; a null cluster leaves the root as it is. */
    public static ObjectName createObjectName(String clusterName, String root) throws MalformedObjectNameException {
        return new ObjectName(clusterName == null ? root : root + ",cluster=" + clusterName);
    }
}
