/*
 * Holds the state shared by job and job-set descriptors: an id, an optional name, a status, three
 * timestamps and a metadata map. All of it is exposed through plain getters and setters with no
 * validation; only the creation time is set without a caller asking.
 */
package com.cyrelor.hub.job;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public abstract class JobInfoBase implements Serializable
{
    public static final String copyright =
            "Licensed Materials -- Property of Acme\n" +
            "(c) Copyright Acme Inc. 2013, 2014\n" +
            "US Government Users Restricted Rights - " +
            "Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Acme Inc.";

    private String m_name = null;
    private int m_id = -1;
    /**
     * Every new descriptor starts as NOT_STARTED; nothing in this class moves it forward.
     */
    private JobStatus m_jobStatus = JobStatus.NOT_STARTED;
    private Date m_creationDate = null;
    /**
     * Start and end dates stay null until a caller sets them.
     */
    private Date m_startDate = null;
    private Date m_endDate = null;
    private Map<String, String> m_metadata = null;

    public JobInfoBase( int id, String name, Map<String, String> metadata )
    {
        // Stamped with the current time when the object is built; setCreationDate can overwrite it
        // afterwards.
        m_creationDate = Calendar.getInstance().getTime();
        m_id = id;
        // The map is kept by reference, so later changes the caller makes to it show through
        // getMetadata.
        m_metadata = metadata;
        m_name = name;
    }

    public int getId()
    {
        return m_id;
    }

    public void setId( int id )
    {
        m_id = id;
    }

    public JobStatus getJobStatus()
    {
        return m_jobStatus;
    }

    public void setJobStatus( JobStatus status )
    {
        m_jobStatus = status;
    }

    public Date getCreationDate()
    {
        return m_creationDate;
    }

    public void setCreationDate( Date date )
    {
        m_creationDate = date;
    }

    public Date getStartDate()
    {
        return m_startDate;
    }

    public void setStartDate( Date date )
    {
        m_startDate = date;
    }

    public Date getEndDate()
    {
        return m_endDate;
    }

    public void setEndDate( Date date )
    {
        m_endDate = date;
    }

    public void setMetadata( Map<String, String> metadata )
    {
        m_metadata = metadata;
    }

    public Map<String, String> getMetadata()
    {
        return m_metadata;
    }

    /**
     * May be null; JobInfo overrides this to fall back on its job type.
     */
    public String getName()
    {
        return m_name;
    }

    public void setName(String m_name) {
        this.m_name = m_name;
    }

}
