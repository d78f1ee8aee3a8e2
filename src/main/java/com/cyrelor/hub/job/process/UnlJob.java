package com.cyrelor.hub.job.process;

/**
 * Marker of the command-line jobs that load or unload UNL files.
 */
public interface UnlJob extends CmdLineJob
{
}
