package com.cyrelor.hub.job;

import java.io.Serializable;

public enum JobStatus implements Serializable
{
	/**
	 * Only SUCCESS, FAILED and CANCELED count as done; CANCEL_PENDING does not.
	 */
	NOT_STARTED( false ),
	QUEUED( false ),
	STARTED( false ),
	SUCCESS( true ),
	FAILED( true ),
	CANCEL_PENDING( false ),
	CANCELED( true );

	private boolean m_done = false;

	/**
	 * Constructor
	 * 
	 * @param done
	 *            is this a status state where the job is either done or not done.
	 */
	private JobStatus( boolean done )
	{
		m_done = done;
	}

	/**
	 * is the status a state where the job is done.
	 * 
	 * @return true if done
	 */
	public boolean isDone()
	{
		return m_done;
	}

	/**
	 * does the JobStatus enum contain the passed in name.
	 * 
	 * @param name
	 *            the name
	 * @return true if so
	 */
	public static boolean contains( String name )
	{
		// Exact, case-sensitive match on the constant name, and null gives false. This lets
		// callers test a name before valueOf, which throws on unknown names.
		for ( JobStatus jobStatus : JobStatus.values() )
		{
			if ( jobStatus.name().equals( name ) )
			{
				return true;
			}
		}
		return false;
	}
}
