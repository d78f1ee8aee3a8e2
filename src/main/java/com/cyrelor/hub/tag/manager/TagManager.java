/*
 * Runs one scheduled worker that keeps a set of tag daemons built from the metadata cache and runs
 * the due ones in parallel. On each tick the worker first rebuilds the daemon list if
 * metadataCacheUpdated has raised the flag. It then sorts the daemons into active and inactive
 * lists by asking each whether it should run now. Finally it runs every active daemon on a fixed
 * thread pool and waits for all of them. In multi-engine mode with no update pending, it checks at
 * most once per sync interval whether the tag segment heads are current and refreshes the cache if
 * not. managerSleepTime is read once when preInit builds the worker; the other settings are read
 * on every tick.
 */
package com.cyrelor.hub.tag.manager;

import com.cyrelor.hub.engine.threads.AbstractRunnable;
import com.cyrelor.hub.engine.threads.AbstractRunnableManager;
import com.cyrelor.hub.metadata.MetadataCacheUpdateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.BundleContext;

public class TagManager extends AbstractRunnableManager implements MetadataCacheUpdateListener {

    public static final String copyright =
            "Licensed Materials -- Property of Acme Software\n(c) Copyright Acme Software 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
    public static final int DEFAULT_CHUNK_SIZE = 500;
    public static final long DEFAULT_MANAGER_SLEEP_TIME = 1000L;
    public static final long DEFAULT_DAEMON_SLEEP_TIME = 10000L;
    public static final long DEFAULT_SYNC_SLEEP_TIME = 10000L;
    /**
     * Segment codes whose seg recnos are looked up once in init and then passed to isCacheCurrent
     * for the multi-engine sync check.
     */
    private static final String[] TAG_SEG_CODES =
    { "TAGTYPE", "RULESET", "RULESETARG", "RULE", "RULEARG" };
    private TagDaemonLogic tagDaemonLogic;
    private int chunkSize = DEFAULT_CHUNK_SIZE;
    private boolean multiEngine = true;

    /**
     * Starts true so the first tick builds the daemon list. It is volatile because
     * metadataCacheUpdated sets it from another thread while the worker reads and clears it.
     */
    private volatile boolean cacheUpdated = true;
    private long managerSleepTime = DEFAULT_MANAGER_SLEEP_TIME;
    private long daemonSleepTime = DEFAULT_DAEMON_SLEEP_TIME;
    private long syncSleepTime = DEFAULT_SYNC_SLEEP_TIME;
    /**
     * Zero means the first sync check runs on the first tick where no update is pending.
     */
    private long lastSyncTime = 0L;

    public TagManager(BundleContext context) {
        super(context, TagManager.class, new Class[0]);
    }

    public void setTagDaemonLogic(TagDaemonLogic tagDaemonLogic) {
        this.tagDaemonLogic = tagDaemonLogic;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setMultiEngine(boolean multiEngine) {
        this.multiEngine = multiEngine;
    }

    public void setManagerSleepTime(long managerSleepTime) {
        this.managerSleepTime = managerSleepTime;
    }

    public void setDaemonSleepTime(long daemonSleepTime) {
        this.daemonSleepTime = daemonSleepTime;
    }

    public void setSyncSleepTime(long syncSleepTime) {
        this.syncSleepTime = syncSleepTime;
    }

    @Override
    protected boolean needsEngineContext() {
        return true;
    }

    @Override
    protected void preInit() {
        addScheduledRunnable(new AbstractRunnable(log, getSimpleName() + " worker thread",
                managerSleepTime) {
            // Worker-local state reused across ticks; the collections are cleared and refilled
            // rather than reallocated. executorService stays null until init runs, so init must
            // precede execute.
            ExecutorService executorService = null;
            Collection<TagDaemon> activeList = new ArrayList<TagDaemon>();
            Collection<TagDaemon> inactiveList = new ArrayList<TagDaemon>();
            Collection<TagDaemon> tagsToActive = new ArrayList<TagDaemon>();
            Collection<TagDaemon> tagsToInactive = new ArrayList<TagDaemon>();
            Collection<Callable<Integer>> callableList = new ArrayList<Callable<Integer>>();
            Set<Integer> tagSegRecnos = new HashSet<Integer>();

            @Override
            public synchronized void init() {
                executorService = Executors.newFixedThreadPool(getThreadCount());
                for (final String segCode : TAG_SEG_CODES) {
                    tagSegRecnos.add(getMetadataCache().getSegHead(segCode).getSegRecno());
                }
            }

            @Override
            public void execute() {
                final long timeNow = System.currentTimeMillis();

                // Uses strict greater-than: with syncSleepTime 10000 and lastSyncTime 5000, a tick
                // at 15000 skips the check and one at 15001 performs it.
                if (multiEngine && !cacheUpdated) {
                    // multiengine and cache not updated
                    if ((timeNow - lastSyncTime) > syncSleepTime) {
                        if (log.isTraceEnabled()) {
                            log.trace(getThreadName() + " Check for multi-engine cache sync");
                        }
                        // Recorded before the currency check, so the next check waits a full
                        // interval whatever this one finds.
                        lastSyncTime = timeNow;
                        if (!getMetadataCache().isCacheCurrent(tagSegRecnos)) {
                            if (log.isDebugEnabled()) {
                                log.debug(getThreadName()
                                        + " Tag metadata segHeads are out of sync, refresh cache");
                            }
                            getMetadataCache().refresh();
                        }
                    }
                }

                if (cacheUpdated) {
                    if (log.isDebugEnabled()) {
                        log.debug(getThreadName() + " cacheUpdated");
                    }
                    // Cleared before the rebuild, so an update signalled while the rebuild runs
                    // sets the flag again and causes another rebuild on the next tick.
                    cacheUpdated = false;
                    activeList.clear();
                    inactiveList.clear();
                    // Refills activeList only; inactiveList was just emptied, so every rebuilt
                    // daemon starts active and is moved below if it is not due.
                    tagDaemonLogic
                    .executeRefreshTagMonitors(getMetadataCache(),
                            tagDaemonLogic, getContext(), chunkSize,
                            daemonSleepTime, activeList);
                }

                // Moves are collected first and applied afterwards, because removing from a list
                // while iterating it would throw ConcurrentModificationException. Both tests use
                // the same timeNow and the lists as they stood before any move.
                tagsToActive.clear();
                tagsToInactive.clear();
                if (!inactiveList.isEmpty()) {
                    for (TagDaemon tagDaemon : inactiveList) {
                        if (tagDaemon.shouldRun(timeNow)) {
                            tagsToActive.add(tagDaemon);
                        }
                    }
                }

                if (!activeList.isEmpty()) {
                    for (TagDaemon tagDaemon : activeList) {
                        if (!tagDaemon.shouldRun(timeNow)) {
                            tagsToInactive.add(tagDaemon);
                        }
                    }
                }

                for (TagDaemon tagDaemon : tagsToActive) {
                    activeList.add(tagDaemon);
                    inactiveList.remove(tagDaemon);
                }

                for (TagDaemon tagDaemon : tagsToInactive) {
                    inactiveList.add(tagDaemon);
                    activeList.remove(tagDaemon);
                }

                // callableList is rebuilt from activeList each tick because activeList may have
                // changed above.
                if (!activeList.isEmpty()) {
                    callableList.clear();
                    for (TagDaemon tagDaemon : activeList) {
                        callableList.add(tagDaemon);
                    }
                    try {
                        if (log.isTraceEnabled()) {
                            log.trace(getThreadName() + " Invoking: " + activeList);
                        }
                        // Blocks until every active daemon's call has finished, so a tick lasts at
                        // least as long as the slowest daemon. The returned futures, with their
                        // results and exceptions, are discarded.
                        executorService.invokeAll(callableList);
                        if (log.isTraceEnabled()) {
                            log.trace(getThreadName() + " Invoked TagDaemons");
                        }
                    } catch (InterruptedException e) {
                        if (log.isDebugEnabled()) {
                            log.debug(getThreadName()
                                    + " interruped during executorService.invokeAll");
                        }
                    }
                }

            }

            @Override
            public synchronized void shutdown() {
                if (executorService != null) {
                    // shutdownNow interrupts running daemons; awaiting with Long.MAX_VALUE
                    // nanoseconds waits with no practical time limit.
                    executorService.shutdownNow();
                    try {
                        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                    // Nulling the pool makes a second shutdown skip straight to super.shutdown.
                    executorService = null;
                }
                super.shutdown();
            }
        });
    }

    /**
     * Only raises the flag; the worker does the rebuild on its next tick, and several updates
     * before that tick collapse into one rebuild.
     */
    public synchronized void metadataCacheUpdated() {
        cacheUpdated = true;
    }
}
