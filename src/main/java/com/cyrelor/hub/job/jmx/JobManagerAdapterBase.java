/*
 * Serializes job objects to byte arrays and back, and forwards the plain-typed job manager calls
 * to a wrapped instance of T. The two subclasses use it in opposite directions: one wraps a local
 * manager and sends bytes out, the other wraps an MBean proxy and rebuilds objects from its bytes.
 * Reading admits only classes under java.lang, java.util and the job package, and resolves them
 * through the wrapped manager's class loader first. Stream errors in either direction are logged
 * rather than thrown.
 */
package com.cyrelor.hub.job.jmx;

import com.cyrelor.hub.job.JobManagerBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class JobManagerAdapterBase<T extends JobManagerBase> implements JobManagerBase
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	private static final Log log = LogFactory.getLog( JobManagerAdapterBase.class );

	protected final T jobManager;

	public JobManagerAdapterBase( T jobManager )
	{
		this.jobManager = jobManager;
	}

	protected byte[] convert( Serializable data )
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;

		try
		{
			oos = new ObjectOutputStream( baos );
			oos.writeObject( data );
		}
		catch ( IOException e )
		{
			log.error( "unable to serialize object into byte[]", e );
		}
		finally
		{
			if ( oos != null )
			{
				try
				{
					// Closing flushes the stream's buffered block data into baos, which has to
					// happen before toByteArray below.
					oos.close();
				}
				catch ( Exception e )
				{
					// intentionally empty
				}
			}
		}

		// After a logged write failure, the caller still gets whatever bytes were written so far
		// rather than null.
		return baos.toByteArray();
	}

	@SuppressWarnings( "unchecked" )
	protected <S extends Serializable> S convert( byte[] data )
	{
		// data must not be null: this stream is built outside the try, so its failure reaches the
		// caller.
		ByteArrayInputStream bais = new ByteArrayInputStream( data );
		WrapperObjectInputStream wois = null;
		S object = null;

		try
		{
			wois = new WrapperObjectInputStream( bais );
			// The cast is unchecked after erasure, so a wrong payload type shows up as a
			// ClassCastException where the caller assigns the result, not here.
			object = (S)wois.readObject();
		}
		catch ( Exception e )
		{
			log.error( "unable to serialize byte[] into object", e );
		}
		finally
		{
			if ( wois != null )
			{
				try
				{
					wois.close();
				}
				catch ( Exception e )
				{
					// intentionally empty
				}
			}
		}

		// Null when reading failed or a class was rejected, and also when null itself was
		// serialized.
		return object;
	}

	public boolean ping()
	{
		// This method and the ones below pass their arguments and results through unchanged; only
		// the object-valued calls in the subclasses go through convert.
		return jobManager.ping();
	}

	public boolean createJobContext( String contextId )
	{
		return jobManager.createJobContext( contextId );
	}

	public boolean destroyJobContext( String contextId )
	{
		return jobManager.destroyJobContext( contextId );
	}

	public String[] getJobContexts()
	{
		return jobManager.getJobContexts();
	}

	public boolean submitJobSet( String contextId, int jobSetId )
	{
		return jobManager.submitJobSet( contextId, jobSetId );
	}

	public boolean cancelJobSet( String contextId, int jobSetId )
	{
		return jobManager.cancelJobSet( contextId, jobSetId );
	}

	public boolean removeJobSet( String contextId, int jobSetId )
	{
		return jobManager.removeJobSet( contextId, jobSetId );
	}

	public String getMadRootDir()
	{
		return jobManager.getMadRootDir();
	}

	public String getMadWorkDir()
	{
		return jobManager.getMadWorkDir();
	}

	public int getPrepareThreshold()
	{
		return jobManager.getPrepareThreshold();
	}

	public void setPrepareThreshold( int threshold )
	{
		jobManager.setPrepareThreshold( threshold );
	}

	public void addNotificationListener(
			NotificationListener listener,
			NotificationFilter filter,
			Object handback )
			throws IllegalArgumentException
	{
		jobManager.addNotificationListener( listener, filter, handback );
	}

	public void removeNotificationListener(
			NotificationListener listener )
			throws ListenerNotFoundException
	{
		jobManager.removeNotificationListener( listener );
	}

	public void removeNotificationListener(
			NotificationListener listener,
			NotificationFilter filter,
			Object handback )
			throws ListenerNotFoundException
	{
		jobManager.removeNotificationListener( listener, filter, handback );
	}

	public MBeanNotificationInfo[] getNotificationInfo()
	{
		return jobManager.getNotificationInfo();
	}

	/**
	 * The package of JobManagerBase with its trailing dot, "com.cyrelor.hub.job.".
	 * Subpackages such as jmx match it too.
	 */
	private static final String JOB_PACKAGE_PREFIX = JobManagerBase.class.getName().substring(
			0, JobManagerBase.class.getName().lastIndexOf( '.' ) + 1 );

	private static boolean isPermittedClass( String name )
	{
		// Handles both plain names and the array descriptors that ObjectStreamClass reports. For
		// example, "[[I" loses both brackets and leaves "I", while "[Ljava.util.Date;" becomes
		// "java.util.Date" and passes on the java.util. prefix.
		String className = name;

		while ( className.startsWith( "[" ) )
		{
			className = className.substring( 1 );
		}
		// A single character left after the brackets is taken as a primitive type code and
		// allowed.
		if ( className.length() == 1 )
		{
			return true;
		}
		if ( className.startsWith( "L" ) && className.endsWith( ";" ) )
		{
			className = className.substring( 1, className.length() - 1 );
		}

		// These are prefix matches only, so any class under these packages, including subpackages,
		// is accepted.
		return className.startsWith( "java.lang." )
				|| className.startsWith( "java.util." )
				|| className.startsWith( JOB_PACKAGE_PREFIX );
	}

	/**
	 * resolves classes through the wrapped job manager's class loader first.
	 */
	class WrapperObjectInputStream extends ObjectInputStream
	{
		WrapperObjectInputStream( InputStream in )
				throws IOException
		{
			super( in );
		}

		@Override
		protected Class<?> resolveClass( ObjectStreamClass desc )
				throws IOException, ClassNotFoundException
		{
			// The check runs before any loading, so a rejected class is never loaded here. The
			// InvalidClassException is caught in convert, which logs it and returns null.
			if ( !isPermittedClass( desc.getName() ) )
			{
				throw new InvalidClassException( desc.getName(), "class not permitted in job data" );
			}

			try
			{
				// Passing false loads the class without running its static initializers. On
				// ClassNotFoundException, the default ObjectInputStream lookup is tried instead.
				return Class.forName(
						desc.getName(),
						false,
						jobManager.getClass().getClassLoader() );
			}
			catch ( ClassNotFoundException e )
			{
				return super.resolveClass( desc );
			}
		}
	}
}
