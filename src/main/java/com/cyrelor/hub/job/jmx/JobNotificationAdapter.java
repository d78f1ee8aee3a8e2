package com.cyrelor.hub.job.jmx;

import com.cyrelor.hub.job.JobInfoBase;
import com.cyrelor.hub.job.JobStatus;

import javax.management.Notification;

/**
 * Wraps a JMX Notification carrying job state. Its user data is a four-element array: status name,
 * context id, job set id and job id.
 */
public class JobNotificationAdapter
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	public static final String TYPE_JOBSET = "ibm.mdm.mds.job.set";

	public static final String TYPE_JOB = "ibm.mdm.mds.job.job";

	private final Notification m_notification;

	/**
	 * Constructor
	 *
	 * @param type           the notification type
	 * @param source         the event source
	 * @param sequenceNumber the notification sequence number within the source object
	 * @param info           the JobInfo
	 * @param message        the message
	 * @param contextId      the context Id
	 * @param jobSetId       the job set id
	 * @param jobId          the job id
	 */
	public JobNotificationAdapter( String type, Object source, long sequenceNumber,
					JobInfoBase info, String message, String contextId, int jobSetId, int jobId )
	{
		m_notification = new Notification( type, source, sequenceNumber, message );
		// The status is sent as its enum name and read back with valueOf. info and its status must
		// not be null.
		m_notification.setUserData( new Object[]{info.getJobStatus().toString(), contextId,
				Integer.valueOf( jobSetId ), Integer.valueOf( jobId )} );
	}

	/**
	 * Constructor
	 *
	 * @param notification the notification
	 */
	public JobNotificationAdapter( Notification notification )
	{
		m_notification = notification;

		// Only job notifications can be wrapped; anything else throws here.
		if ( !isJobNotification() )
		{
			throw new RuntimeException( "invalid notification" );
		}
	}

	/**
	 * gets the notification.
	 *
	 * @return the notification
	 */
	public Notification getNotification()
	{
		return m_notification;
	}

	/**
	 * is the notification a match for the passed-in filter.
	 *
	 * @param filter the passed in filter
	 * @return true if a match
	 */
	public boolean isMatch( JobNotificationFilter filter )
	{
		// Checked again because the wrapped notification is exposed, and its user data can be
		// replaced after construction.
		if ( !isJobNotification() )
		{
			return false;
		}

		// Null filter fields and -1 ids match anything, while every field that is set must match.
		if ( filter.getType() != null &&
						!filter.getType().equals( m_notification.getType() ) )
		{
			return false;
		}
		// A done filter accepts only SUCCESS, FAILED or CANCELED, and it can be combined with an
		// exact status.
		if ( filter.isDone() && !getStatus().isDone() )
		{
			return false;
		}
		if ( filter.getStatus() != null &&
						filter.getStatus() != getStatus() )
		{
			return false;
		}
		if ( filter.getContextId() != null &&
						!filter.getContextId().equals( getContextId() ) )
		{
			return false;
		}
		if ( filter.getJobSetId() != -1 &&
						filter.getJobSetId() != getJobSetId() )
		{
			return false;
		}
		if ( filter.getJobId() != -1 &&
						filter.getJobId() != getJobId() )
		{
			return false;
		}

		return true;
	}

	/**
	 * is the notification a job notification
	 *
	 * @return true if so
	 */
	private boolean isJobNotification()
	{
		if ( m_notification != null &&
						( TYPE_JOBSET.equals( m_notification.getType() ) ||
										TYPE_JOB.equals( m_notification.getType() ) ) &&
						m_notification.getUserData() != null &&
						m_notification.getUserData() instanceof Object[] &&
						isValidUserData() )
		{
			return true;
		}
		return false;
	}

	/**
	 * is the user data valid
	 *
	 * @return true if so
	 */
	private boolean isValidUserData()
	{
		Object[] userData = (Object[]) m_notification.getUserData();

		// Requires exactly four elements of these types, because the getters below cast without
		// checks and rely on this.
		if ( userData.length == 4 &&
						userData[0] != null &&
						userData[0] instanceof String &&
						JobStatus.contains( (String) userData[0] ) &&
						userData[1] != null &&
						userData[1] instanceof String &&
						userData[2] != null &&
						userData[2] instanceof Integer &&
						userData[3] != null &&
						userData[3] instanceof Integer )
		{
			return true;
		}

		return false;
	}

	/**
	 * gets the status.
	 *
	 * @return the status
	 */
	private JobStatus getStatus()
	{
		return JobStatus.valueOf( (String) ( (Object[]) m_notification.getUserData() )[0] );
	}

	/**
	 * gets the context id.
	 *
	 * @return the context id
	 */
	private String getContextId()
	{
		return (String) ( (Object[]) m_notification.getUserData() )[1];
	}

	/**
	 * gets the job set id.
	 *
	 * @return the job set id
	 */
	private int getJobSetId()
	{
		return ( (Integer) ( (Object[]) m_notification.getUserData() )[2] ).intValue();
	}

	/**
	 * gets the job id.
	 *
	 * @return the job id
	 */
	private int getJobId()
	{
		return ( (Integer) ( (Object[]) m_notification.getUserData() )[3] ).intValue();
	}
}
