package com.ibm.mdm.mds.jmx;

import javax.management.ObjectName;

/**
 * Names the MBean that calls are delegated to.
 */
public interface MBeanDelegate {

    ObjectName getObjectName() throws Exception;
}
