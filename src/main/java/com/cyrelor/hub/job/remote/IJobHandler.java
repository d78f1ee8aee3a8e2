package com.cyrelor.hub.job.remote;

import com.cyrelor.hub.job.JobSpec;

import org.w3c.dom.Element;

/**
 * Turns one job-definition element into a JobSpec. Implementations need a public no-arg
 * constructor (JobHandlerFactory builds them by reflection).
 */
public interface IJobHandler
{
    void init( String name, Element e, String projectDir );

    JobSpec getJobSpec();
}
