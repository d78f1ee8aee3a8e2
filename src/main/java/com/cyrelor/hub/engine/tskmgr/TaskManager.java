/*
 * Runs a single scheduled worker that polls a list of task event logics every pollInterval
 * seconds. The worker's init hands each logic the manager's engine and metadata cache. Each poll
 * then runs, in list order and with the manager's context, every logic whose own interval has
 * elapsed.
 */
package com.cyrelor.hub.engine.tskmgr;

import com.cyrelor.hub.engine.threads.AbstractRunnable;
import com.cyrelor.hub.engine.threads.AbstractRunnableManager;

import java.util.List;

import org.osgi.framework.BundleContext;

/**
 * TaskManager runs regularly and checks for tasks to run.
 */
public class TaskManager extends AbstractRunnableManager {

    /**
     * Seconds between polls; multiplied by 1000 when the worker is built in preInit, so it must be
     * set before then.
     */
    private int pollInterval;

    private List<TaskEventLogic> taskEventLogics;

    /**
     * Constructs a TaskManager.
     */
    public TaskManager(BundleContext bundleContext) {
        super(bundleContext, TaskManager.class, new Class[0]);
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setTaskEventLogics(List<TaskEventLogic> taskEventLogics) {
        this.taskEventLogics = taskEventLogics;
    }

    public List<TaskEventLogic> getTaskEventLogics() {
        return taskEventLogics;
    }

    protected boolean needsEngineContext() {
        return true;
    }

    @Override
    public boolean getEnabled() {
        if (!super.getEnabled()) {
            return false;
        }

        // The manager counts as enabled only if its base setting is on and at least one logic is
        // enabled; an empty list leaves it disabled.
        for (TaskEventLogic taskEventLogic : getTaskEventLogics()) {
            if (taskEventLogic.isEnabled()) {
                return true;
            }
        }

        if (log.isDebugEnabled()) {
            log.debug(getSimpleName() + " is enabled but there aren't any enabled logic events.");
        }

        return false;
    }

    protected void preInit() {
        addScheduledRunnable(new AbstractRunnable(log, getSimpleName() + " worker thread",
                pollInterval * 1000) {
            public synchronized void init() {
                // Hand the engine and metadata cache to every task event logic.
                for (TaskEventLogic taskEventLogic : TaskManager.this.getTaskEventLogics()) {
                    taskEventLogic.setEngine(TaskManager.this.getEngine());
                    taskEventLogic.setMetadataCache(TaskManager.this.getMetadataCache());
                }
            }

            // Each logic's interval is checked only at polls, so a logic runs at the first poll
            // after its interval passes: with a 60 s poll and a 90 s interval it runs about every
            // 120 s. An exception from one logic ends this poll, leaving the logics after it unrun
            // until the next poll.
            public void execute() throws Throwable {
                for (TaskEventLogic taskEventLogic : TaskManager.this.getTaskEventLogics()) {
                    if (taskEventLogic.isInvokeRequired()) {
                        taskEventLogic.execute(TaskManager.this.getContext());
                    }
                }
            }
        });
    }
}
