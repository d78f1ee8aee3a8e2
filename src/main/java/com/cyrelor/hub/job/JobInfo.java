package com.cyrelor.hub.job;

import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A job's info plus its type. When no name was given, the type also supplies the display name.
 */
public class JobInfo extends JobInfoBase
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	protected String m_jobType = null;

	/**
	 * Constructor
	 *
	 * @param id     the passed-in job ID
	 * @param name   the passed-in job name
	 * @param jobType the passed-in job type
	 * @param metadata the job metadata
	 */
	public JobInfo( int id, String name, String jobType, Map<String, String> metadata )
	{
		super( id, name, metadata );

		m_jobType = jobType;
	}

	/**
	 * gets the job type.
	 *
	 * @return the job type
	 */
	public String getJobType()
	{
		return m_jobType;
	}

	@Override
	public String getName()
	{
		// Only a null base name falls back to the type. An empty name is returned as is.
		String name = super.getName();

		if ( name == null )
		{
			name = m_jobType;

			if ( name != null )
			{
				// The type is read as a class name: "a.b.ImportJob" gives "Import", and a type of
				// just "Job" gives an empty string. A null type returns null.
				int index = name.lastIndexOf( "." );

				if ( index != -1 )
				{
					name = name.substring( index + 1 );
				}

				// strip away Job from end, if there
				if ( name.endsWith( "Job" ) )
				{
					name = name.substring( 0, name.length() - 3 );
				}
			}
		}

		return name;
	}

	/**
	 * sets the job type.
	 *
	 * @param type the passed-in job type
	 */
	public void setJobType( String type )
	{
		m_jobType = type;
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
				.append( "jobType", getJobType() )
				.append( "jobStatus", getJobStatus() )
				.append( "creationDate", getCreationDate() )
				.append( "startDate", getStartDate() )
				.append( "endDate", getEndDate() )
				.append( "metadata", getMetadata() )
				.toString();
	}
}
