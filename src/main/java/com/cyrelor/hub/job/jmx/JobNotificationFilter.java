package com.cyrelor.hub.job.jmx;

import com.cyrelor.hub.job.JobStatus;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * Class used as a NotificationFilter in order to filter out JMX JobNotification
 * notifications based on the criteria held by this filter.
 */
public class JobNotificationFilter implements NotificationFilter {

    /**
     * Licence text kept as a public constant so it travels inside the compiled class.
     */
    public static final String copyright =
    	"Licensed Materials -- Property of Example Holdings\n" +
        "(c) Copyright Example Holdings 2013, 2014\n"+
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Holdings.";

	/**
	 * These initial values never survive, since the only constructor assigns every field.
	 */
	private String m_type = null;
	private JobStatus m_status = null;
	private boolean m_isDone = false;
	private String m_contextId = null;
	private int m_jobSetId = -1;
	private int m_jobId = -1;
	
	/**
	 * Create a JobNotificationFilter.
	 */
	public JobNotificationFilter(String type, JobStatus status, boolean isDone,
	    String contextId, int jobSetId, int jobId) {
		m_type = type;
		m_status = status;
		m_isDone = isDone;
		m_contextId = contextId;
		m_jobSetId = jobSetId;
		m_jobId = jobId;
	}

	/**
	 * Check if Notification matches our filter definition.
	 * @param notification the notification to check
	 * @return true if the notification matches this filter
	 */
    @Override
    public boolean isNotificationEnabled(Notification notification) {
    	// A new adapter is built for each notification, so no state carries over between checks.
    	JobNotificationAdapter jobNotificationAdapater = new JobNotificationAdapter(notification);
    	// The matching rules live in the adapter, which receives this whole filter as its
    	// criteria.
    	return jobNotificationAdapater.isMatch(this);
    }

    /**
     * @return the type
     */
    public String getType() {
    	return m_type;
    }

    /**
     * @return the status
     */
    public JobStatus getStatus() {
    	return m_status;
    }

    /**
     * @return the isDone
     */
    public boolean isDone() {
    	return m_isDone;
    }

    /**
     * @return the contextId
     */
    public String getContextId() {
    	return m_contextId;
    }

    /**
     * @return the jobSetId
     */
    public int getJobSetId() {
    	return m_jobSetId;
    }

    /**
     * @return the jobId
     */
    public int getJobId() {
    	return m_jobId;
    }

}
