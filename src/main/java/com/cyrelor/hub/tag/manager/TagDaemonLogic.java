package com.cyrelor.hub.tag.manager;

import com.cyrelor.hub.metadata.MetadataCache;

import java.util.Collection;

import madison.mpi.Context;

/**
 * Database work of the tag manager and its tag daemons.
 */
public interface TagDaemonLogic {

    /**
     * Synchronizes the TagMonitor rows with the tag types of the cache and adds a daemon to
     * activeList for each tag type with rules.
     */
    void executeRefreshTagMonitors(MetadataCache cache, TagDaemonLogic tagDaemonLogic, Context context,
            int chunkSize, long inactiveSleep, Collection<TagDaemon> activeList);

    /** Tags the tasks changed since the daemon's TagMonitor watermarks. */
    void execute(TagDaemon tagD);
}
