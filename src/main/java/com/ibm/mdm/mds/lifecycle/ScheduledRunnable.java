package com.ibm.mdm.mds.lifecycle;

import com.ibm.websphere.asynchbeans.Work;
import com.ibm.websphere.asynchbeans.WorkManager;

/**
 * A background work that a {@link ScheduledRunnableManager} starts in a work manager.
 */
public interface ScheduledRunnable extends Work {

    String getThreadName();

    /** Starts this work in the work manager, running it under the subject manager's subject. */
    void start(WorkManager workManager, SubjectManager subjectManager);

    /** Releases the work and waits for it to end. */
    void stop();

    boolean isStarted();
}
