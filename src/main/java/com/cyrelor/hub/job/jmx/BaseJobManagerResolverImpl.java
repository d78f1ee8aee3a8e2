package com.cyrelor.hub.job.jmx;

import com.cyrelor.hub.job.JobManager;
import com.ibm.mdm.mds.jmx.InvokableMBeanDelegateMethodResolver;

import java.lang.reflect.Proxy;

/**
 * Gives a client-side JobManager whose calls reach the job manager MBean through the resolver
 * that subclasses supply.
 */
public abstract class BaseJobManagerResolverImpl
{
	protected abstract InvokableMBeanDelegateMethodResolver getInvokableMBeanDelegateMethodResolver()
			throws Exception;

	/**
	 * A new JobManager on each call: a proxy of the MBean interface, run by the resolver, wrapped
	 * by a JobManagerAdapter that turns the serialized job data back into objects.
	 */
	public JobManager getJobManager()
			throws Exception
	{
		JobManagerJMXAdapterMBean mBean = (JobManagerJMXAdapterMBean)Proxy.newProxyInstance(
				JobManagerJMXAdapterMBean.class.getClassLoader(),
				new Class<?>[] { JobManagerJMXAdapterMBean.class },
				getInvokableMBeanDelegateMethodResolver() );
		return new JobManagerAdapter( mBean );
	}
}
