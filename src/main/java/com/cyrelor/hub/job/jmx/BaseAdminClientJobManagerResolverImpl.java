/*
 * Supplies the method resolver for the job manager MBean through an admin client that subclasses
 * create. The client is built on first use and cached under the object lock. The job ObjectName is
 * derived from the client's server MBean name, which is fetched by a reflective call.
 */
package com.cyrelor.hub.job.jmx;

import com.ibm.mdm.mds.jmx.AdminClientInvokableMBeanDelegateMethodResolver;
import com.ibm.mdm.mds.jmx.ClusterNameHelper;
import com.ibm.mdm.mds.jmx.InvokableMBeanDelegateMethodResolver;
import com.ibm.mdm.mds.jmx.MBeanDelegate;
import com.cyrelor.hub.jmx.ObjectNameHelper;

import java.io.Closeable;
import java.io.IOException;

import javax.management.ObjectName;

public abstract class BaseAdminClientJobManagerResolverImpl extends BaseJobManagerResolverImpl
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	private Object adminClient = null;

	@Override
	protected InvokableMBeanDelegateMethodResolver getInvokableMBeanDelegateMethodResolver()
			throws Exception
	{
		// getObjectName calls getAdminClient again, which returns this same cached client.
		return new AdminClientInvokableMBeanDelegateMethodResolver(
						getAdminClient(),
						getObjectName() );
	}

	protected synchronized Object getAdminClient()
			throws Exception
	{
		if ( adminClient == null )
		{
			// If newAdminClient throws, the field stays null and the next call tries again.
			adminClient = newAdminClient();
		}
		return adminClient;
	}

	protected ObjectName getObjectName()
			throws Exception
	{
		// A fresh delegate is built on each call, so its cached server name lasts only for this
		// one lookup.
		return new ReflectiveAdminClientMBeanDelegate( getAdminClient() )
				.getObjectName();
	}

	/**
	 * Closes the client, if it can be closed; the next getAdminClient call builds a fresh client.
	 */
	protected synchronized void clearAdminClient()
			throws IOException
	{
		Object client = adminClient;
		// Clearing comes before close, so the reset holds even when close throws.
		adminClient = null;
		if ( client instanceof Closeable )
		{
			( (Closeable)client ).close();
		}
	}

	protected abstract Object newAdminClient()
			throws Exception;

	protected final static class ReflectiveAdminClientMBeanDelegate implements MBeanDelegate
	{
		private Object adminClient = null;

		private ObjectName objectName = null;

		private ReflectiveAdminClientMBeanDelegate( Object adminClient )
		{
			this.adminClient = adminClient;
		}

		public ObjectName getObjectName()
				throws Exception
		{
			return ObjectNameHelper.createObjectName(
					ClusterNameHelper.getObjectName( getServerObjectName() ),
					ObjectNameHelper.getJobRoot() );
		}

		// the admin client type is only known at runtime, so its server MBean is looked up reflectively
		private synchronized ObjectName getServerObjectName()
				throws Exception
		{
			if ( objectName == null )
			{
				// Fails with NoSuchMethodException if the client has no such no-argument method,
				// and with ClassCastException if the method returns something other than an
				// ObjectName. A null result is not cached, so the lookup repeats on the next call.
				objectName = (ObjectName)adminClient.getClass().getMethod( "getServerMBean" )
						.invoke( adminClient );
			}
			return objectName;
		}
	}
}
