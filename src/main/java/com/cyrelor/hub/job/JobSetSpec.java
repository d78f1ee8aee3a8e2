/*
 * Describes a job set to create: a context id and an ordered list of job specs that callers append
 * to.
 */
package com.cyrelor.hub.job;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JobSetSpec extends JobSpecBase
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	private String m_contextId = null;
	private List<JobSpec> m_jobSpecs = new ArrayList<JobSpec>();

    public String getContextId()
    {
        return m_contextId;
    }

    public void setContextId( String id )
    {
        m_contextId = id;
    }

    public List<JobSpec> getJobSpecs()
    {
        // Returns the live list, so additions made through it are kept; order and duplicates are
        // preserved.
        return m_jobSpecs;
    }

    public void addJobSpec( JobSpec spec )
    {
        m_jobSpecs.add( spec );
    }

    public void addJobSpecs( Collection<JobSpec> jobSpecs )
    {
        // Appends in the collection's iteration order; a null collection makes addAll throw.
        m_jobSpecs.addAll( jobSpecs );
    }
}
