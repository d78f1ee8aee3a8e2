/*
 * Stores named string results in a map, where the null name holds a single unnamed result that
 * setResult writes and getResult() reads.
 */
package com.cyrelor.hub.job;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JobResult implements Serializable
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	public static final String ERROR = "error";
    private Map<String, String> m_results = new HashMap<String, String>();

    public String getResult()
    {
        return getResult( null );
    }

    public String getResult( String name )
    {
        return m_results.get( name );
    }

    public Set<String> getNames()
    {
        // Returns a copy, so callers can change it freely; it includes null when an unnamed result
        // exists.
        return new HashSet<String>( m_results.keySet() );
    }

    public void setResult( String result )
    {
        addResult( null, result );
    }

    public void addResult( String name, String result )
    {
        // A repeated name replaces the earlier result; HashMap accepts the null key that setResult
        // uses.
        m_results.put( name, result );
    }
}
