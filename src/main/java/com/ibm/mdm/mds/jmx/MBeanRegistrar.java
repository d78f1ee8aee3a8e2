package com.ibm.mdm.mds.jmx;

import java.lang.management.ManagementFactory;
import javax.management.JMException;
import javax.management.ObjectName;

/**
 * Registers MBeans in the platform MBean server.
 */
public final class MBeanRegistrar {

    private MBeanRegistrar() {
    }

    public static void registerMBean(Object mbean, String objectName) throws JMException {
        ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, new ObjectName(objectName));
    }

    /**
     * @throws javax.management.InstanceNotFoundException if nothing is registered under the name
     */
    public static void unregisterMBean(String objectName) throws JMException {
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(objectName));
    }
}
