package com.cyrelor.hub.engine.tskmgr;

import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.metadata.MetadataCache;

import madison.mpi.Context;

/**
 * A task event run periodically by the TaskManager.
 */
public interface TaskEventLogic {

    /** True when the event is switched on. */
    boolean isEnabled();

    void setEngine(Engine engine);

    void setMetadataCache(MetadataCache metadataCache);

    /** True when the event is enabled and its invoke interval has passed. */
    boolean isInvokeRequired();

    /** Runs the event with the manager's admin context. */
    void execute(Context ctx) throws Exception;
}
