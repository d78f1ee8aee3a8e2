package com.cyrelor.hub.job.process;

/**
 * Compares two members of an entity type.
 */
public interface MpimcompJob extends CmdLineJob
{
    /** entity type of both members */
    String ENTITY_TYPE = "ENTITY_TYPE";
    /** record number of the first member */
    String MEMRECNO1 = "MEMRECNO1";
    /** record number of the second member */
    String MEMRECNO2 = "MEMRECNO2";
}
