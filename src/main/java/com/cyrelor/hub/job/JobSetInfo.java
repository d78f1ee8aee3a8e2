package com.cyrelor.hub.job;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A job set's info and the infos of its jobs, kept in the order added.
 */
public class JobSetInfo extends JobInfoBase
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	protected List<JobInfo> m_jobInfos = new ArrayList<JobInfo>();

	/**
	 * Constructor
	 *
	 * @param id the job set ID
     * @param name the job set name
	 * @param metadata the job set metadata
	 */
	public JobSetInfo( int id, String name, Map<String, String> metadata )
	{
		super( id, name, metadata );
	}

	/**
	 * adds a JobInfo to the JobSetInfo.
	 *
	 * @param jobStats the JobInfo to add
	 */
	public void addJobInfo( JobInfo jobStats )
	{
		// Duplicate ids are not checked; getJobInfo then returns the earliest one added.
		m_jobInfos.add( jobStats );
	}

	/**
	 * gets the list of JobInfos for the JobSetInfo.
	 *
	 * @return the JobInfoList
	 */
	public List<JobInfo> getJobInfos()
	{
		// Returns the live list, not a copy, so changes made by callers change this set.
		return m_jobInfos;
	}

	/**
	 * gets the JobInfo for the JobSetInfo with the passed-in id.
	 *
	 * @param id the passed-in job id
	 * @return the JobInfo
	 */
	public JobInfo getJobInfo( int id )
	{
		// Linear scan that returns the first match, or null when no job has this id.
		JobInfo jobInfo = null;

		for ( JobInfo loop : m_jobInfos )
		{
			if ( loop.getId() == id )
			{
				jobInfo = loop;
				break;
			}
		}

		return jobInfo;
	}

	/**
	 * returns a string representation of this object.
	 *
	 * @return the string representation
	 */
	@Override
	public String toString()
	{
		return new ToStringBuilder( this, ToStringStyle.SHORT_PREFIX_STYLE )
				.append( "id", getId() )
				.append( "jobStatus", getJobStatus() )
				.append( "creationDate", getCreationDate() )
				.append( "startDate", getStartDate() )
				.append( "endDate", getEndDate() )
				.append( "metadata", getMetadata() )
				.append( "jobInfos", getJobInfos() )
				.toString();
	}
}
