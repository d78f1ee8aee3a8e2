/*
 * Decides whether a task logic is due and holds the engine and metadata cache its subclasses use.
 * Subclasses call execute first, which stamps the current time, so the interval counts from the
 * start of the last run even when that run fails or returns early.
 */
package com.cyrelor.hub.engine.tskmgr;

import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.metadata.MetadataCache;

import madison.mpi.Context;

/**
 * This class is a base implementation for a TaskEventLogic.
 */
public abstract class BaseTaskEventLogicImpl {

    private Engine engine;
    private MetadataCache metadataCache;

    private boolean enabled;

    private int invokeInterval = 3600;

    private long lastInvokeTimeMillis = 0;

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public Engine getEngine() {
        return engine;
    }

    public void setMetadataCache(MetadataCache metadataCache) {
        this.metadataCache = metadataCache;
    }

    public MetadataCache getMetadataCache() {
        return metadataCache;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setInvokeInterval(int invokeInterval) {
        this.invokeInterval = invokeInterval;
    }

    public void execute(Context ctx) throws Exception {
        lastInvokeTimeMillis = System.currentTimeMillis();
    }

    public boolean isInvokeRequired() {
        if (enabled
                && lastInvokeTimeMillis + (invokeInterval * 1000L) < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

}
