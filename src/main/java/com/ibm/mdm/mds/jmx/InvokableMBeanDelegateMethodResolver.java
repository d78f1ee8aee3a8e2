package com.ibm.mdm.mds.jmx;

import java.lang.reflect.InvocationHandler;

/**
 * Resolves each method called on a proxy of an MBean interface to the MBean's attribute or
 * operation and runs it; pass it to {@link java.lang.reflect.Proxy#newProxyInstance}.
 */
public interface InvokableMBeanDelegateMethodResolver extends InvocationHandler {
}
