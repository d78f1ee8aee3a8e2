package com.ibm.mdm.mds.lifecycle;

/**
 * A component that starts and stops background {@link ScheduledRunnable}s with its life cycle.
 */
public interface ScheduledRunnableManager extends Lifecycle {
}
