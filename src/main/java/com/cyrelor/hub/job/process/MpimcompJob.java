package com.cyrelor.hub.job.process;

/**
 * Compares two members of an entity type.
 */
public interface MpimcompJob extends CmdLineJob
{
}
