package com.cyrelor.hub.engine.orm.executor;

/**
 * Database work shared by all logics.
 */
public interface BaseLogicExecutor {

    /** Adds one to the version number of the segment, so caches see the change. */
    void incrementSegVernoForSegment(int segRecno);
}
