package com.cyrelor.hub.job.process;

/**
 * Marker of the jobs run as a command-line process of the native tools; a job type is the FQN of its interface.
 */
public interface CmdLineJob
{
}
