package com.ibm.mdm.mds.jmx;

import javax.management.ObjectName;

/**
 * Reads the cluster name from a server MBean name.
 */
public final class ClusterNameHelper {

    private ClusterNameHelper() {
    }

    /**
     * Returns the value of the server MBean's "cluster" key, or null for a server that belongs to
     * no cluster.
     */
    public static String getObjectName(ObjectName serverMBean) {
        return serverMBean.getKeyProperty("cluster");
    }
}
