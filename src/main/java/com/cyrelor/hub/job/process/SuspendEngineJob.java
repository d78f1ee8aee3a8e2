package com.cyrelor.hub.job.process;

/**
 * Marker of the job that suspends the hub engine; a job type is the FQN of its interface.
 */
public interface SuspendEngineJob
{
}
