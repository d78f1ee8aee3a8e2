package com.ibm.mdm.mds.jmx;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Resolves MBean interface methods over the connection of an admin client from
 * {@link AdminClientHelper}: getX/isX/setX are attributes, other methods operations, and the
 * notification methods register listeners with the remote MBean.
 */
public class AdminClientInvokableMBeanDelegateMethodResolver extends MBeanServerInvocationHandler
    implements InvokableMBeanDelegateMethodResolver {

    public AdminClientInvokableMBeanDelegateMethodResolver(Object adminClient, ObjectName objectName) {
        super(((AdminClientHelper.AdminClient) adminClient).getConnection(), objectName);
    }
}
