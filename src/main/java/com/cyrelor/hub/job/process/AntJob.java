package com.cyrelor.hub.job.process;

/**
 * Marker of the jobs run as an Ant target; a job type is the FQN of its interface.
 */
public interface AntJob
{
}
