package com.cyrelor.hub.job;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared part of job and job-set specs: a name and string metadata. Sent serialized across the
 * JMX adapter, so its fields hold only java.lang/java.util types.
 */
public abstract class JobSpecBase implements Serializable
{
    private String m_name = null;
    private Map<String, String> m_metadata = new HashMap<String, String>();

    public String getName()
    {
        return m_name;
    }

    public void setName( String name )
    {
        m_name = name;
    }

    /** Returned live. */
    public Map<String, String> getMetadata()
    {
        return m_metadata;
    }

    /** A key added again replaces the earlier value. */
    public void addMetadata( String key, String value )
    {
        m_metadata.put( key, value );
    }
}
