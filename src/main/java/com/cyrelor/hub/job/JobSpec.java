package com.cyrelor.hub.job;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Spec of one job: its type (the FQN of a job.process interface) and its named string args.
 */
public class JobSpec extends JobSpecBase
{
    private String m_jobType = null;
    /** Kept in the order added; a key added again replaces the earlier value. */
    private Map<String, String> m_args = new LinkedHashMap<String, String>();

    public String getJobType()
    {
        return m_jobType;
    }

    public void setJobType( String jobType )
    {
        m_jobType = jobType;
    }

    /** Returned live. */
    public Map<String, String> getArgs()
    {
        return m_args;
    }

    public void addArg( String key, String value )
    {
        m_args.put( key, value );
    }
}
