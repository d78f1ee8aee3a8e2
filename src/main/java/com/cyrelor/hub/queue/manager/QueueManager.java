/*
 * Runs a database-backed work queue for one or more entity types. For each type it starts a
 * polling thread that fetches batches of queue rows, several worker threads that pass each row
 * through the sorted work managers, and a purging thread that writes each row's outcome back to
 * the database. The threads of one type share two in-memory queues: polling fills the pending
 * queue, each worker moves a finished row to the completed queue with a row indicator saying what
 * to do with it, and the purging thread acts on that indicator or re-queues the row for a retry.
 * The queue type decides whether every database helper calls the Ique or the Oque service methods.
 * preInit validates the configuration, then builds and starts one work queue per entity type. Each
 * thread's shutdown hands back fetched rows, drains finished ones or closes its native context.
 */
package com.cyrelor.hub.queue.manager;

import com.ibm.mdm.mds.log.TimerLog;
import com.cyrelor.hub.engine.threads.AbstractRunnable;
import com.cyrelor.hub.engine.threads.AbstractRunnableManager;
import com.cyrelor.hub.queue.logic.QueueMgrServiceLogic;
import com.cyrelor.hub.queue.work.manager.WrkMgr;
import com.cyrelor.hub.system.MPIJNI;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import madison.mpi.EntIque;
import madison.mpi.EntOque;
import madison.mpi.EntQueRow;
import madison.mpi.RowInd;
import madison.mpi.SegDefBean;

import org.osgi.framework.BundleContext;

/**
 *
 * This bundle is responsible for reading and processing records from an input/output queue.
 * This bundle starts the following execution threads for each entity type:
 *    start "polling thread"  to monitor queue and retrieve units of work from the queue and load
 *          them into the pending work queue
 *    start "purging thread"  to dequeue the database queue when a worker thread has finished processing a unit of work
 *    start "worker thread"   to dequeue the units of work from the pending work queue and process them by executing the
 *          configured work managers
 *
 */
public class QueueManager extends AbstractRunnableManager {

    @SuppressWarnings("unused")
    public final static String copyright =
            "Licensed Materials -- Property of Example Corp.\n" +
                    "(c) Copyright Example Corp. 2013, 2014\n" +
                    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
                    "GSA ADP Schedule Contract with Example Corp.";

    /**
     * Picks the input or output variant in four places: the service methods each database helper
     * calls, the manageable entity type list used for "*", and whether isDuplicate compares
     * audRecno.
     */
    private enum QueueType {input, output};

    /**
     * Holds one WorkQueue per configured entity type. preInit rebuilds it and postShutdown empties
     * it.
     */
    private final List<WorkQueue> workQueues = new LinkedList<WorkQueue>();

    // configuration variables
    private String entTypes;            // list of entity types separated by commas
    private float pollSeconds;          // polling interval in seconds
    private float purgeSeconds;         // purge interval in seconds
    private int workUnit;               // max #recs retrieved per db command
    private int workerThreads;          // number of worker threads created for each entity type
    private int maxQueueDepth;          // total number of queued records allowed before polling is suspended
    private String inputWrkOwner;       // users work owner for input queue
    private String outputWrkOwner;      // after successful completion, change wrk_owner to this value
    private String queueWrkOwner;       // ent_que table work owner for queue workers
    private String errorWrkOwner;       // after error condition, change wrk_owner to this value
    private QueueType queueType;        // defines if queue is a input retrieve  or output push
    private int errorMaxRetryWaitSeconds;   // when retry reaches its max attempts, how long to wait before tries again
    private int errorRetryWaitSeconds;      // wait in seconds after an error occurrence
    private int errorRetryAttempts;         // number of retry attempts when an error occurs
    private boolean errorDequeueFlag;       // when this is true than assign entqu wrk_owner to error_wrk_owner
    private boolean wrkPriorFlag;           // should we process work by priority?
    private int maxWrkPrior;                // max value for prior number to process
    private boolean enableAutoSuspension;   // when an internal suspension occurs and this attribute is true, then queue is suspended

    /**
     * Kept sorted by setWrkMgrs. Every worker thread of every entity type iterates these same
     * instances, and suspended() and suspend() walk them too.
     */
    private List<WrkMgr> wrkMgrs;      // list of work executors to perform on each entqu unit of work
    /**
     * Performs every database read, update, delete and reset for all work queues.
     */
    private QueueMgrServiceLogic queueMgrServiceLogic;

    public void setEntTypes(final String entTypes) {
        // After trimming, the value "*" makes preInit ask MPIJNI for every manageable entity type
        // instead of splitting the string on commas.
        this.entTypes = entTypes.trim();
    }
    public String getEntTypes() {
        return this.entTypes;
    }
    public void setPollSeconds(final float pollSeconds) {
        this.pollSeconds = pollSeconds;
    }
    public float getPollSeconds() {
        return this.pollSeconds;
    }
    public void setPurgeSeconds(final float purgeSeconds) {
        this.purgeSeconds = purgeSeconds;
    }
    public float getPurgeSeconds() {
        return this.purgeSeconds;
    }
    public void setWorkUnit(final int workUnit) {
        this.workUnit = workUnit;
    }
    public int getWorkUnit() {
        return this.workUnit;
    }
    public void setWorkerThreads(final int workerThreads) {
        this.workerThreads = workerThreads;
    }
    public int getWorkerThreads() {
        return this.workerThreads;
    }
    public void setMaxQueueDepth(final int maxQueueDepth) {
        this.maxQueueDepth = maxQueueDepth;
    }
    public int getMaxQueueDepth() {
        return this.maxQueueDepth;
    }
    public void setInputWrkOwner(final String inputWrkOwner) {
        this.inputWrkOwner = inputWrkOwner.trim();
    }
    public String getInputWrkOwner() {
        return this.inputWrkOwner;
    }
    public void setOutputWrkOwner(final String outputWrkOwner) {
        this.outputWrkOwner = outputWrkOwner.trim();
    }
    public String getOutputWrkOwner() {
        return this.outputWrkOwner;
    }
    public void setQueueWrkOwner(final String queueWrkOwner) {
        this.queueWrkOwner = queueWrkOwner.trim();
    }
    public String getQueueWrkOwner() {
        return this.queueWrkOwner;
    }
    public void setErrorWrkOwner(final String errorWrkOwner) {
        this.errorWrkOwner = errorWrkOwner.trim();
    }
    public String getErrorWrkOwner() {
        return this.errorWrkOwner;
    }
    public void setQueueType(final String queueType) {
        // valueOf matches the enum constant names exactly, so only "input" or "output" (after
        // trimming) are accepted. Any other string throws IllegalArgumentException here, not in
        // preInit.
        this.queueType = QueueType.valueOf(queueType.trim());
    }
    public String getQueueType() {
        return this.queueType.toString();
    }
    public void setErrorRetryWaitSeconds(final int errorRetryWaitSeconds) {
        this.errorRetryWaitSeconds = errorRetryWaitSeconds;
    }
    public int getErrorRetryWaitSeconds() {
        return this.errorRetryWaitSeconds;
    }
    public void setErrorMaxRetryWaitSeconds(final int errorMaxRetryWaitSeconds) {
        this.errorMaxRetryWaitSeconds = errorMaxRetryWaitSeconds;
    }
    public int getErrorMaxRetryWaitSeconds() {
        return this.errorMaxRetryWaitSeconds;
    }
    public void setErrorRetryAttempts(final int errorRetryAttempts) {
        this.errorRetryAttempts = errorRetryAttempts;
    }
    public int getErrorRetryAttempts() {
        return this.errorRetryAttempts;
    }
    public void setErrorDequeueFlag(final boolean errorDequeueFlag) {
        this.errorDequeueFlag = errorDequeueFlag;
    }
    public boolean getErrorDequeueFlag() {
        return this.errorDequeueFlag;
    }
    public void setWrkPriorFlag(final boolean wrkPriorFlag) {
        this.wrkPriorFlag = wrkPriorFlag;
    }
    public boolean getWrkPriorFlag() {
        return this.wrkPriorFlag;
    }
    public void setMaxWrkPrior(final int maxWrkPrior) {
        this.maxWrkPrior = maxWrkPrior;
    }
    public int getMaxWrkPrior() {
        return this.maxWrkPrior;
    }
    public void setEnableAutoSuspension(final boolean enableAutoSuspension) {
        this.enableAutoSuspension = enableAutoSuspension;
    }
    public boolean getEnableAutoSuspension() {
        return this.enableAutoSuspension;
    }

    public void setWrkMgrs(final List<WrkMgr> wrkMgrs) {
        this.wrkMgrs = wrkMgrs;
        // Collections.sort reorders the given list in place, so the caller's list is sorted too.
        // Worker threads run the managers in this order, and resuming after a failure depends on
        // it.
        Collections.sort(this.wrkMgrs);
    }
    protected List<WrkMgr> getWrkMgrs() {
        return this.wrkMgrs;
    }
    public void setQueueMgrServiceLogic(final QueueMgrServiceLogic queueMgrServiceLogic) {
        this.queueMgrServiceLogic = queueMgrServiceLogic;
    }

    /**
     * Creates QueueManager instance
     *
     * @param bundleContext
     * @param implClazz
     * @param requiredServices
     */
    public QueueManager(BundleContext bundleContext, final Class<?> implClazz, final Class<?>... requiredServices) {
        super(bundleContext, implClazz, requiredServices);
    }

    @Override
    protected boolean needsEngineContext() {
        // Worker threads pass getContext(), getEngine() and getMetadataCache() from this manager
        // to every work manager.
        return true;
    }
    @Override
    protected void preInit() {
        // validate the properties passed in
        boolean cc = true;
        // Every check below runs even after one fails, so a single start logs every configuration
        // problem at once before giving up.
        if (entTypes.length() == 0) {
            log.error("No entity type(s) specified (aborting)");
            cc = false;
        }
        if (pollSeconds <= 0) {
            log.error("Wait time cannot be 0 (aborting)");
            cc = false;
        }
        if (workUnit <= 0) {
            log.error("Work unit cannot be 0 (aborting)");
            cc = false;
        }
        if (maxQueueDepth <= 0) {
            log.error("Max queue depth cannot be 0 (aborting)");
            cc = false;
        }
        if (workerThreads <= 0) {
            log.error("Worker threads cannot be 0 (aborting)");
            cc = false;
        }
        if (inputWrkOwner.length() == 0) {
            log.error("No input queue owner specified (aborting)");
            cc = false;
        }
        if (queueWrkOwner.length() == 0) {
            log.error("No queue work owner specified (aborting)");
            cc = false;
        }
        if (errorWrkOwner.length() == 0) {
            log.error("No completed queue work owner specified (aborting)");
            cc = false;
        }
        // The max retry wait is the pause between retries once a row has used up its retry
        // attempts. A floor of 30 seconds keeps those retries from spinning.
        if (errorMaxRetryWaitSeconds < 30) {
            log.error("Error max retry wait time cannot be less than 30 seconds (aborting)");
            cc = false;
        }
        if (errorRetryWaitSeconds < 0) {
            log.error("Error retry wait time cannot be less than 0 (aborting)");
            cc = false;
        }
        if (errorRetryAttempts < 0) {
            log.error("Error retry attempts cannot be less than 0 (aborting)");
            cc = false;
        }
        // Polling fetches a batch only when pending size plus workUnit stays within maxQueueDepth.
        // If the depth were below workUnit, even an empty pending queue would fail that test, so
        // nothing would ever be fetched.
        if (maxQueueDepth < workUnit) {
            log.error("Max queue depth is less than work unit (aborting)");
            cc = false;
        }
        if (queueType == null) {
            log.error("Invalid queue type sepcified (aborting)");
            cc = false;
        }
        // Returns without throwing, so an invalid configuration leaves no work queue built or
        // started.
        if (!cc) {
            return;
        }

        if ( log.isInfoEnabled() ) {
            log.info(getSimpleName() + " configured for entity type(s): " + entTypes);
        }
        if (queueWrkOwner.equalsIgnoreCase("queue")) {
            if ( log.isWarnEnabled() ) {
                log.warn(getSimpleName() + " queue work owner set to default of 'queue'");
            }
        }
        // Clearing first keeps a repeated preInit from holding the queues of an earlier run
        // alongside the new ones.
        workQueues.clear();

        // initialize the work queue
        final String[] entTypeArray = entTypes.equals("*") ?
                queueType.equals(QueueType.input)?
                        MPIJNI.getInputManageableEntityTypes() :
                        MPIJNI.getOutputManageableEntityTypes() :
                        entTypes.split(",");
        // For a list such as "A, B", split plus trim gives "A" and "B". For "A,,B" the middle
        // entry trims to empty and throws before any queue's init runs. String.split drops
        // trailing empty strings, so "A,B," still gives two types.
        for (String entType : entTypeArray) {
            // Null entries in the array are skipped without error; only blank entries abort.
            if (entType != null) {
                entType = entType.trim();
                if (entType.length() <= 0) {
                    if ( log.isErrorEnabled() ) {
                        log.error(getSimpleName() + " invalid string specified for entity types");
                    }
                    throw new RuntimeException("Invalid string specified for entity types.");
                } else {
                    final WorkQueue workQueue = new WorkQueue(entType);
                    workQueues.add(workQueue);
                }
            }
        }

        // Queues start only after the whole list is built. If one init throws, the queues after it
        // in the list are never started.
        for (final WorkQueue workQueue : workQueues) {
            workQueue.init();
        }
    }


    @Override
    protected void postShutdown() {
        // Only drops the WorkQueue objects. The per-thread shutdown overrides are what reset,
        // drain and close.
        workQueues.clear();
    }

    /**
     * Used by the polling thread to stop fetching. It reports true only when enableAutoSuspension
     * is set and at least one work manager says it is suspended, so with auto suspension off it is
     * always false.
     */
    public boolean suspended(){

        if( this.getEnableAutoSuspension() ){
            for (WrkMgr wrkMgr : wrkMgrs) {
                if( wrkMgr.isSuspended() ) return true;
            }
        }

        return false;
    }

    /**
     * Suspends every work manager. Worker threads call this after moving a row to the error owner
     * while auto suspension is on. Polling then stops through suspended(), and workers stop
     * through their own isSuspended check.
     */
    public void suspend(){
        if ( log.isDebugEnabled() ) {
            log.debug(getSimpleName() + "going to suspend()");
        }

        for (WrkMgr wrkMgr : wrkMgrs) {
            wrkMgr.suspend();
        }
    }

    /**
     * Individual work queue for a given entity type.  This inner class is implemented
     * to manage its polling, purging and worker threads.
     */
    private class WorkQueue  {

        private final String entType;
        private final String logPrefix;
        /**
         * Fed by the polling thread and by the purging thread's re-queue case, and drained by the
         * worker threads. ConcurrentLinkedQueue allows this without locking.
         */
        private final Queue<EntQueExt> pendingWorkQueue;
        /**
         * Fed by workers with finished rows and by polling with duplicate rows, and drained only
         * by the purging thread.
         */
        private final Queue<EntQueExt> completedWorkQueue;

        /**
         * Gets entType field value
         *
         * @return entType
         */
        private String getEntType() {
			return entType;
		}
        /**
         * Gets logPrefix field value
         *
         * @return logPrefix
         */
        private String getLogPrefix() {
			return logPrefix;
		}

		public WorkQueue(final String entType) {
            this.pendingWorkQueue = new ConcurrentLinkedQueue<EntQueExt>();
            this.completedWorkQueue = new ConcurrentLinkedQueue<EntQueExt>();
            this.entType = entType;
            this.logPrefix = QueueManager.this.getSimpleName()+ "["+ entType + "] ";
        }

        /**
         * The reset must succeed before any thread is scheduled. On failure it throws, and no
         * threads are added for this entity type.
         */
        public void init() {

            if ( log.isDebugEnabled() ) {
                log.debug(getLogPrefix() + "work queue initializing...");
            }

            // update all entq records belonging to the queue worker to be available again
            if (!resetEntQues()) {
                if ( log.isErrorEnabled() ) {
                    log.error(getLogPrefix() + "unable to reset entque records on startup.  Please insure the database is available.");
                }
                throw new RuntimeException("Unable to reset entque records on startup.");
            }

            // Emptied so no rows from an earlier run are processed twice after the reset.
            pendingWorkQueue.clear();
            completedWorkQueue.clear();

            // Each entity type gets two threads plus workerThreads workers. For example, three
            // types with four workers each schedule 18 runnables.
            addScheduledRunnable(new PollingThread());
            addScheduledRunnable(new PurgingThread());

            for (int x = 0; x < workerThreads; ++x) {
                addScheduledRunnable(new WorkerThread(x + 1));
            }

            if ( log.isDebugEnabled() ) {
                log.debug(getLogPrefix() + "work queue initialized");
            }
        }

        /**
         * When an error occurs, determine if we should retry to perform the operation again.
         *
         * @param errStr
         * @param errCnt
         * @return <b>true</b> if operation failed but is retryable
         */
        protected boolean onErrorRetry(final String errStr, final int errCnt) {

            // Returns whether the caller should try again. With errorRetryAttempts 3, errCnt 1
            // logs "(retrying)" and returns true, 2 returns true, and 3 logs the error and returns
            // false. With 0 attempts, the first call already returns false, and the info line is
            // skipped.
            if (getErrorRetryAttempts() > 0 && errCnt == 1 ) {
                if ( log.isInfoEnabled() ) {
                    log.info(errStr + ", (retrying)");
                }
            }
            if ( errCnt >= getErrorRetryAttempts() ) {
                log.error(errStr + ", exceeded max retry attempts");
                return false;
            }
            return true;
        }

        /**
         * When there are pending units of work in the entque, retrieve up to the specified number of them from
         * the database.
         *
         * @param maxRows
         * @return the retrieved units of work, or <b>null</b> if none could be retrieved
         */
        private List<EntQueExt> getEntQues(final int maxRows) {
            // Stays null when the service returns null or throws, so callers see null for failure
            // and an empty list for no rows.
            List<EntQueExt> entQueExts = null;
            try {
                // Each fetched row is wrapped in an EntQueExt so both queue types travel through
                // the same in-memory queues and work managers.
                if( QueueType.output.equals( queueType ) ){
                    final List<EntOque> entOques = queueMgrServiceLogic.getEntOques(
                            getEntType(),
                            getInputWrkOwner(),
                            getQueueWrkOwner(),
                            maxRows,
                            getWrkPriorFlag(),
                            getMaxWrkPrior()
                    );

                    if( null != entOques ){
                        final int numRows = entOques.size();
                        entQueExts = new LinkedList<EntQueExt>();
                        for (int i = 0; i < numRows; ++i) {
                            entQueExts.add(new EntQueExt(entOques.get(i)));
                        }
                    }
                } else {
                    final List<EntIque> entIques = queueMgrServiceLogic.getEntIques(
                            getEntType(),
                            getInputWrkOwner(),
                            getQueueWrkOwner(),
                            maxRows,
                            getWrkPriorFlag(),
                            getMaxWrkPrior()
                    );

                    if( null != entIques ){
                        final int numRows = entIques.size();
                        entQueExts = new LinkedList<EntQueExt>();
                        for (int i = 0; i < numRows; ++i) {
                            entQueExts.add(new EntQueExt(entIques.get(i)));
                        }
                    }
                }
                return entQueExts;
            } catch (Exception e) {
                log.error(getLogPrefix() + " transaction level exception occured", e);
            }
            return entQueExts;
        }

        /**
         * After the work is performed for an iteration, update the status of the entque record
         *
         * @param entQueExt
         * @return <b>true</b> if update to db successful
         */
        private boolean updateEntQue(final EntQueExt entQueExt) {
            // Builds a fresh Oque or Ique row from the current fields, so the new wrkOwner and
            // rowInd set by a worker are what get written. Any exception is logged and reported as
            // false.
            try {
                if( QueueType.output.equals( queueType ) ) {
                    return queueMgrServiceLogic.updateEntOque( getEntType(), entQueExt.getEntOque() );
                } else {
                    return queueMgrServiceLogic.updateEntIque( getEntType(), entQueExt.getEntIque() );
                }
            } catch (Exception e) {
                log.error(getLogPrefix() + " transaction level exception occured", e);
            }
            return false;
        }

        /**
         *  Indicate that the service has completed the unit of work and the record can now be deleted.
         *
         * @param entQueExt
         * @return <b>true</b> when row successfully deleted, <b>false</b> otherwise
         */
        private boolean deleteEntQue(final EntQueExt entQueExt) {
            try {
                if( QueueType.output.equals( queueType ) ){
                    // Same conversion as updateEntQue. Failures and exceptions return false, and
                    // the purging thread retries on false.
                    return queueMgrServiceLogic.deleteEntOque( getEntType(), entQueExt.getEntOque() );
                } else {
                    return queueMgrServiceLogic.deleteEntIque( getEntType(), entQueExt.getEntIque() );
                }
            } catch (Exception e) {
                log.error(getLogPrefix() + " transaction level exception occured", e);
            }
            return false;
        }

        /**
         *  Reset all work owners back to the original owner.
         *
         * @return <b>true</b> of reset was successful
         */
        private boolean resetEntQues() {
            try {
                if( QueueType.output.equals( queueType ) ) {
                    // Called at startup and from the polling thread's shutdown, with the input and
                    // queue work owners.
                    return queueMgrServiceLogic.resetEntOques( getEntType(), getInputWrkOwner(), getQueueWrkOwner() );
                }
                return queueMgrServiceLogic.resetEntIques( getEntType(), getInputWrkOwner(), getQueueWrkOwner() );
            } catch (Exception e) {
                log.error(getLogPrefix() + " transaction level exception occured", e);
            }
            return false;
        }

        // extended class with additional fields and helper methods

        private class EntQueExt extends EntQueRow {
            private long startTime = 0L;            // introspection - calculate the time to completed tasks
            private int errorCnt = 0;               // introspection - store the number of times that this record has failed
            private int lastOrderKey = 0;           // when a wrkmgr fails, save what the last key was before that
            private List<SegDefBean> wrkRowList;    // cached by the wrkmgr

            /**
             * Copies the row's segment code, record numbers, work code, owner and indicator into
             * this object. It also starts an empty segment list that work managers fill in. The
             * retry fields begin at zero, so a freshly fetched row runs every work manager.
             */
            public EntQueExt( final EntQueRow entQueRow ){
                super(entQueRow.getRowSegCode(), entQueRow.getMemRecno(), entQueRow.getEntRecno());
                setSrcRecno(entQueRow.getSrcRecno());
                setEntTypeno(entQueRow.getEntTypeno());
                setAudRecno(entQueRow.getAudRecno());
                setUsrRecno(entQueRow.getUsrRecno());
                setWrkCode(entQueRow.getWrkCode());
                setWrkOwner(entQueRow.getWrkOwner());
                setRowInd(entQueRow.getRowInd());

                this.wrkRowList = new LinkedList<SegDefBean>();
            }

            /**
             * Returns a new EntIque on every call. Changes made to it do not flow back into this
             * object.
             */
            public EntIque getEntIque(){
                final EntIque entIque = new EntIque( this.getMemRecno(), this.getEntRecno() );
                entIque.setSrcRecno(this.getSrcRecno());
                entIque.setEntTypeno(this.getEntTypeno());
                entIque.setAudRecno(this.getAudRecno());
                entIque.setUsrRecno(this.getUsrRecno());
                entIque.setWrkCode(this.getWrkCode());
                entIque.setWrkOwner(this.getWrkOwner());
                entIque.setRowInd(this.getRowInd());

                return entIque;
            }

            public EntOque getEntOque(){
                final EntOque entOque = new EntOque( this.getMemRecno(), this.getEntRecno() );
                entOque.setSrcRecno(this.getSrcRecno());
                entOque.setEntTypeno(this.getEntTypeno());
                entOque.setAudRecno(this.getAudRecno());
                entOque.setUsrRecno(this.getUsrRecno());
                entOque.setWrkCode(this.getWrkCode());
                entOque.setWrkOwner(this.getWrkOwner());
                entOque.setRowInd(this.getRowInd());

                return entOque;
            }

            public boolean isDuplicate( final QueueManager.WorkQueue.EntQueExt entQueExt ){
                // Two rows are duplicates when memRecno and wrkCode match. Output queues also
                // require the same audRecno, while input queues ignore audRecno.
                if( getMemRecno()==entQueExt.getMemRecno() &&
                        (
                         QueueType.input.equals( queueType )?
                         true :
                         getAudRecno()==entQueExt.getAudRecno()
                        ) &&
                        getWrkCode().equals( entQueExt.getWrkCode() ) ){
                    return true;
                }

                return false;
            }

            public void setStartTime( final long startTime ){
                this.startTime = startTime;
            }
            public long getStartTime(){
                return this.startTime;
            }
            public void setErrorCnt( final int errorCnt ){
                this.errorCnt = errorCnt;
            }
            public int getErrorCnt(){
                return this.errorCnt;
            }
            public void setLastOrderKey( final int lastOrderKey ){
                this.lastOrderKey = lastOrderKey;
            }
            public int getLastOrderKey(){
                return this.lastOrderKey;
            }
            public void setWrkRowList( final List<SegDefBean> wrkRowList ){
                this.wrkRowList = wrkRowList;
            }
            public List<SegDefBean> getWrkRowList(){
                return this.wrkRowList;
            }
        }

        /**
         * Inner class to that describes the polling thread
         *
         */
        private class PollingThread extends AbstractRunnable {

            public PollingThread() {
                // The interval is given in milliseconds, truncated. For example, pollSeconds 2.5
                // becomes 2500.
                super(QueueManager.this.log, getLogPrefix() + "polling thread", (long)(QueueManager.this.getPollSeconds() * 1000));
            }

            public void execute() {

                int numRows = 0;

                // While auto suspension reports a suspended work manager, this pass fetches
                // nothing.
                if (QueueManager.this.suspended()){
                    return;
                }
                // Fetches batch after batch within one pass. It returns when the depth limit is
                // reached, when a fetch fails or comes back empty, or when the thread is
                // interrupted.
                while (!Thread.interrupted()) {
                    // Polling stops when another batch could take the pending queue past
                    // maxQueueDepth. With workUnit 100 and maxQueueDepth 1000, a pending size of
                    // 900 still fetches another batch, and 901 stops it.
                    if ((pendingWorkQueue.size() + QueueManager.this.getWorkUnit()) >  QueueManager.this.getMaxQueueDepth()) {
                        if (QueueManager.this.log.isWarnEnabled()) {
                            QueueManager.this.log.warn(getThreadName() + " pending work queue full");
                        }
                        return;
                    }

                    // Each fetch asks for at most workUnit rows.
                    final List<EntQueExt> entQueExts = getEntQues( QueueManager.this.getWorkUnit() );
                    if (null==entQueExts ||
                        0 == (numRows = entQueExts.size())) {
                        return;
                    }

                    for (int i = 0; i < numRows && !Thread.interrupted(); ++i) {
                        final EntQueExt iEntQueExt = entQueExts.get(i);
                        // Marks when the row entered memory. The purging thread's timer log
                        // measures from here, so time spent on retries is included.
                        iEntQueExt.setStartTime(System.currentTimeMillis());

                        // Rows already marked DELETE, including those marked by an earlier
                        // iteration of this loop, bypass the workers and go straight to the
                        // purging thread for deletion.
                        if (iEntQueExt.getRowInd() == RowInd.DELETE) {
                            if ( QueueManager.this.log.isTraceEnabled() ) {
                                QueueManager.this.log.trace(getThreadName() + " completedWorkQueue.offer(): " + iEntQueExt);
                            }
                            completedWorkQueue.offer(iEntQueExt);
                        } else {
                            if ( QueueManager.this.log.isTraceEnabled() ) {
                                QueueManager.this.log.trace(getThreadName() + " pendingWorkQueue.offer(): " + iEntQueExt);
                            }
                            pendingWorkQueue.offer(iEntQueExt);

                            // mark later duplicates of this record in the batch for deletion
                            for (int j = i + 1; j < numRows && !Thread.interrupted(); ++j) {
                                final EntQueExt jEntQueExt = entQueExts.get(j);
                                // With rows A1, B, A2 where A2 duplicates A1, A2 is marked DELETE
                                // while A1 is queued. When the loop reaches A2 it goes to the
                                // completed queue instead of pending.
                                if ( iEntQueExt.isDuplicate(jEntQueExt) ) {
                                    jEntQueExt.setRowInd(RowInd.DELETE);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void shutdown() {
                // Returns fetched rows to their original owner before dropping the in-memory
                // copies. A failed reset is only logged.
                if (!resetEntQues()) {
                    QueueManager.this.log.error(getThreadName() + " unable to reset entque records");
                }
                pendingWorkQueue.clear();
                super.shutdown();
            }
        }

        /**
         * Inner class to that describes the database entque purging thread
         *
         */
        private class PurgingThread extends AbstractRunnable {

            public PurgingThread() {
                // Passes 0 as the interval; this thread paces itself by sleeping when it has
                // nothing to do.
                super(QueueManager.this.log, getLogPrefix() + "purging thread", 0);
            }

            public void execute() {

                // Handles at most one completed row per call.
                final EntQueExt entQueExt = completedWorkQueue.poll();
                if (entQueExt == null) {
                    // nothing to purge, wait before polling again
                    try {
                        // For example, purgeSeconds 0.25 sleeps 250 ms. An interrupt just ends
                        // this call early.
                        Thread.sleep((long)(QueueManager.this.getPurgeSeconds() * 1000));
                    } catch (InterruptedException e) {
                        // end executor
                    }
                    return;
                }
                if ( QueueManager.this.log.isTraceEnabled() ) {
                    QueueManager.this.log.trace(getThreadName() + " completedWorkQueue.poll(): " + entQueExt);
                }

                // Counts write failures for this row only, starting from zero on each call, unlike
                // the row's own errorCnt.
                int errCnt = 0;
                switch (entQueExt.getRowInd().toInt()) {
                    case 0:
                        if ( QueueManager.this.log.isTraceEnabled() ) {
                            QueueManager.this.log.trace(getThreadName() + " pendingWorkQueue.offer(): " + entQueExt);
                        }
                        // Puts the row back for another worker pass. Its errorCnt, lastOrderKey
                        // and startTime carry over.
                        pendingWorkQueue.offer(entQueExt);
                        break;
                    case 1:
                    	// IGNORE, do nothing
                        break;
                    case 2:
                        // Retries until the update succeeds or the thread is interrupted. With
                        // errorRetryAttempts 3, failures 1 and 2 wait errorRetryWaitSeconds, and
                        // failure 3 and every later one wait errorMaxRetryWaitSeconds, since
                        // errCnt only grows.
                        while (!updateEntQue(entQueExt)) {
                            if (Thread.interrupted()) {
                                break;
                            }
                            if (onErrorRetry(getThreadName() + " unable to update entque record", ++errCnt)) {
                                if (QueueManager.this.getErrorRetryWaitSeconds() > 0) {
                                    try {
                                        Thread.sleep(1000 * QueueManager.this.getErrorRetryWaitSeconds());
                                    } catch (InterruptedException e) {
                                        // end executor
                                        break;
                                    }
                                }
                            } else {
                                // maxed out on attempts, wait for maxwait and try again
                                if ( log.isInfoEnabled() ) {
                                    log.info(getThreadName() + " sleeping " + QueueManager.this.getErrorMaxRetryWaitSeconds() + " seconds before next retry attempt");
                                }
                                try {
                                    Thread.sleep(1000 * QueueManager.this.getErrorMaxRetryWaitSeconds());
                                } catch (InterruptedException e) {
                                    // end executor
                                    break;
                                }
                            }
                        }
                        break;
                    case 3:
                        // Same retry pattern as the update case, calling deleteEntQue.
                        while (!deleteEntQue(entQueExt)) {
                            if (Thread.interrupted()) {
                                break;
                            }
                            if (onErrorRetry(getThreadName() + " unable to delete entque record", ++errCnt)) {
                                if (QueueManager.this.getErrorRetryWaitSeconds() > 0) {
                                    try {
                                        Thread.sleep(1000 * QueueManager.this.getErrorRetryWaitSeconds());
                                    } catch (InterruptedException e) {
                                        // end executor
                                        break;
                                    }
                                }
                            } else {
                                // maxed out on attempts, wait for maxwait and try again
                                if ( log.isInfoEnabled() ) {
                                    log.info(getThreadName() + " sleeping " + QueueManager.this.getErrorMaxRetryWaitSeconds() + " seconds before next retry attempt");
                                }
                                try {
                                    Thread.sleep(1000 * QueueManager.this.getErrorMaxRetryWaitSeconds());
                                } catch (InterruptedException e) {
                                    // end executor
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        // Any other indicator is only logged; the row is dropped without a
                        // database write.
                        QueueManager.this.log.error(getThreadName() + " invalid row indicator in completed queue");
                }

                // display elapsed time
                if( entQueExt.getRowInd() != RowInd.IGNORE && TimerLog.isTimerEnabled()) {
                    final long entQueTime = System.currentTimeMillis() - entQueExt.getStartTime();
                    TimerLog.timer( "" + getThreadName() + " memRecno = " + entQueExt.getMemRecno() + ", audRecno = " + entQueExt.getAudRecno() + ", elapsed time = " + entQueTime + "ms" );
                }
            }

            @Override
            public void shutdown() {

                EntQueExt entQueExt = null;
                // Only DELETE and UPDATE rows are written back during shutdown, and other completed
                // rows are dropped. The first failed write stops the drain, and whatever remains is
                // cleared.
                while ((entQueExt = completedWorkQueue.poll()) != null) {
                    if ( QueueManager.this.log.isTraceEnabled() ) {
                        QueueManager.this.log.trace(getThreadName() + " completedWorkQueue.poll(): " + entQueExt);
                    }
                    if (entQueExt.getRowInd() == RowInd.DELETE) {
                        if (!deleteEntQue(entQueExt)) {
                            QueueManager.this.log.error(getThreadName() + " unable to clear completed queue");
                            break;
                        }
                    } else if (entQueExt.getRowInd() == RowInd.UPDATE) {
                        if (!updateEntQue(entQueExt)) {
                            QueueManager.this.log.error(getThreadName() + " unable to clear completed queue");
                            break;
                        }
                    }
                }
                completedWorkQueue.clear();
                super.shutdown();
            }
        }

        /**
         * Inner class to that describes the worker thread
         * This thread will be working off the pending queue
         *
         */
        private class WorkerThread extends AbstractRunnable {

            /**
             * Numbered from 1. Used in the thread name and to stagger the idle sleep.
             */
            int workerId = 0;
            /**
             * Native context handle; 0 means no open context.
             */
            long ctxP = 0;
            /**
             * The row currently being processed, replaced by every poll.
             */
            EntQueExt entQueExt;

            public WorkerThread(final int workerId) {
                super(QueueManager.this.log, getLogPrefix() + "worker thread [" + workerId + "]", 0);
                this.workerId = workerId;
                this.entQueExt = null;
            }

            @Override
            public void init() {
                // Cleared first so a failure below never leaves an old handle behind.
                ctxP = 0;
                // Every worker thread sets the same values on the same shared work manager
                // instances.
                for ( final WrkMgr wrkMgr : QueueManager.this.getWrkMgrs() ) {
                    wrkMgr.setContext( QueueManager.this.getContext() );
                    wrkMgr.setEngine( QueueManager.this.getEngine() );
                    wrkMgr.setMetadataCache( QueueManager.this.getMetadataCache() );
                }
                if ( QueueManager.this.log.isDebugEnabled() ) {
                    QueueManager.this.log.debug(getThreadName() + " context connecting...");
                }

                // A zero handle means the open failed. Throwing stops this worker's setup.
                ctxP = MPIJNI.getEntMgrCtx();
                if (ctxP == 0) {
                    throw new RuntimeException(getThreadName() + " context open failed");
                }
                // If init fails, the handle is closed and zeroed before throwing, so shutdown does
                // not close it a second time.
                if (!MPIJNI.initEntMgrCtx(ctxP, getEntType())) {
                    MPIJNI.closeCtx(ctxP);
                    ctxP = 0;
                    throw new RuntimeException(getThreadName() + " context init failed");
                }
                // Authorizes the context with the login that the metadata cache holds for user
                // record number 1.
                MPIJNI.ixnAuthorizeUser(ctxP,
                        QueueManager.this.getMetadataCache().getUsrHeadForUsrRecno( 1 ).getUsrLogin(),
                        new int[] {1} );
            }

            public void execute() {

                // skip this execution while any wrkmgr is not ready or is suspended

                for( final WrkMgr wrkMgr : QueueManager.this.getWrkMgrs() ) {
                    // If any manager is not ready or is suspended, the worker skips this pass
                    // without taking a row, sleeping errorRetryWaitSeconds first when that is
                    // positive. This check runs whether or not auto suspension is enabled.
                    if( !wrkMgr.ready() || wrkMgr.isSuspended() ){
                        if (QueueManager.this.getErrorRetryWaitSeconds() > 0) {
                            try {
                                if ( QueueManager.this.log.isDebugEnabled() ) {
                                    QueueManager.this.log.debug(getThreadName() + " wrkmgr is not ready, sleeping " + QueueManager.this.getErrorRetryWaitSeconds() + " seconds...");
                                }
                                Thread.sleep( 1000 * QueueManager.this.getErrorRetryWaitSeconds() );
                            } catch (InterruptedException e) {
                                // end executor
                            }
                        }
                        return;
                    }
                }

                // Rows are taken one at a time. Any thread's re-queued row may be picked up by any
                // worker.
                entQueExt = pendingWorkQueue.poll();
                if ( null == entQueExt ) {
                    try {
                        // Idle backoff grows with the worker number. For example, worker 1 sleeps
                        // 500 ms and worker 4 sleeps 2000 ms, so idle workers do not all wake
                        // together.
                        Thread.sleep( 500 * workerId );
                    } catch (InterruptedException e) {
                        // end executor
                    }
                    return;
                }
                if ( QueueManager.this.log.isTraceEnabled() ) {
                    QueueManager.this.log.trace(getThreadName() + " pendingWorkQueue.poll(): " + entQueExt);
                }

                final List<SegDefBean> wrkRowList = entQueExt.getWrkRowList();
                // Stays SUCCESS when no manager runs, for example when all are disabled or all
                // were already passed on an earlier attempt.
                WrkMgr.RetCode retCode = WrkMgr.RetCode.SUCCESS;

                for( final WrkMgr wrkMgr : QueueManager.this.getWrkMgrs() ) {

                    // Managers whose orderKey is not above the row's lastOrderKey already
                    // succeeded on an earlier attempt and are skipped.
                    if (wrkMgr.getEnabledFlag() && wrkMgr.getOrderKey() > entQueExt.getLastOrderKey()) {
                        try{
                            // The row itself is passed to the manager, so a manager can change its
                            // fields before the switch below acts on it.
                            retCode = wrkMgr.execute( ctxP, getEntType(), entQueExt, wrkRowList );
                        } catch( Throwable t ){
                            log.error(getThreadName() + " unexpected exception during wrkmgr execution", t);
                            // Any throwable, including errors, is treated as an unrecoverable
                            // failure so the row still reaches the completed queue.
                            retCode = WrkMgr.RetCode.ERROR_UNRECOVERABLE;
                        }
                        // Breaking here skips the lastOrderKey update, so the failing manager runs
                        // again on a retry. With keys 10, 20, 30 and a recoverable failure at 20,
                        // lastOrderKey stays 10, and the retry runs 20 and 30.
                        if ( retCode != WrkMgr.RetCode.SUCCESS ) {
                            break;
                        }
                    }
                    // Also recorded for disabled managers, so they count as passed.
                    entQueExt.setLastOrderKey(wrkMgr.getOrderKey());
                    entQueExt.setWrkRowList(wrkRowList);
                }

                // Record numbers are put in every error line so the failing queue row can be
                // found.
                final String errPrefix = getThreadName() + " memrecno=" + entQueExt.getMemRecno() + ", audrecno=" + entQueExt.getAudRecno();
                switch (retCode) {
                    case SUCCESS:
                        // hand the record over to the output wrk owner, or delete it when none is configured
                        if( QueueManager.this.getOutputWrkOwner().isEmpty() ) {
                            entQueExt.setRowInd(RowInd.DELETE);
                        }else {
                            entQueExt.setWrkOwner(QueueManager.this.getOutputWrkOwner());
                            entQueExt.setRowInd(RowInd.UPDATE);
                        }
                        break;

                    case ERROR_RECOVERABLE:
                        // The count is stored on the row, so it survives re-queuing. With
                        // errorRetryAttempts 2, the first failure retries, and the second one
                        // dequeues or deletes the row.
                        entQueExt.setErrorCnt(entQueExt.getErrorCnt() + 1);
                        if (!onErrorRetry(errPrefix + ", recoverable error", entQueExt.getErrorCnt())) {
                            // exceeded max retry attempts, perform dequeue or delete
                            if( QueueManager.this.getErrorDequeueFlag() ){
                                // assign input que to error status
                                entQueExt.setWrkOwner(QueueManager.this.getErrorWrkOwner());
                                entQueExt.setRowInd(RowInd.UPDATE);
                                log.error(errPrefix + ", dequeueing entque");

                                // The row is still written to the error owner by the purging
                                // thread. The suspension affects only later polling and worker
                                // passes.
                                if( QueueManager.this.getEnableAutoSuspension() )
                                    QueueManager.this.suspend();

                            } else {
                                // delete the rec from the queue
                                entQueExt.setRowInd(RowInd.DELETE);
                                QueueManager.this.log.error(errPrefix + ", deleting entque");
                            }
                        } else {
                            // The purging thread puts the row back on the pending queue for a retry. The
                            // sleep holds this worker back before it takes its next row.
                            entQueExt.setRowInd(RowInd.NONE);
                            if (QueueManager.this.getErrorRetryWaitSeconds() > 0) {
                                try {
                                    Thread.sleep( 1000 * QueueManager.this.getErrorRetryWaitSeconds());
                                } catch (InterruptedException e) {
                                    // end executor
                                }
                            }
                        }
                        break;

                    // Both results skip retrying and go straight to the error owner or deletion,
                    // as errorDequeueFlag decides.
                    case ERROR_UNRECOVERABLE:
                    case ERROR_BUT_PROCEED:
                        if ( log.isInfoEnabled() ) {
                            log.info(errPrefix + ", unrecoverable error, (not retrying)");
                        }
                        if( QueueManager.this.getErrorDequeueFlag() ){
                            // assign input que to error status
                            entQueExt.setWrkOwner(QueueManager.this.getErrorWrkOwner());
                            entQueExt.setRowInd(RowInd.UPDATE);
                            log.error(errPrefix + ", dequeueing entque");

                            if( QueueManager.this.getEnableAutoSuspension() )
                                QueueManager.this.suspend();

                        } else {
                            entQueExt.setRowInd(RowInd.DELETE);
                            QueueManager.this.log.error(errPrefix + ", deleting entque");
                        }
                        break;

                    case ERROR_SUSPEND_OPERATION:
                        // leave the entqu rec as it is
                        break;

                    // The row is still passed to the purging thread with its indicator unchanged.
                    default:
                        QueueManager.this.log.error(getThreadName() + " invalid retCode from WrkMgr");
                        break;
                }

                if ( QueueManager.this.log.isTraceEnabled() ) {
                    QueueManager.this.log.trace(getThreadName() + " completedWorkQueue.offer(): " + entQueExt);
                }
                // Every row taken from the pending queue in this pass goes to the completed queue,
                // whatever the outcome. The purging thread decides from its indicator whether to
                // write, delete, drop or re-queue it.
                completedWorkQueue.offer(entQueExt);
            }

            @Override
            public void shutdown() {
                // Closes the native context only if init opened it, then zeroes the handle.
                if (ctxP != 0) {
                    if ( QueueManager.this.log.isDebugEnabled() ) {
                        QueueManager.this.log.debug(getThreadName() + " context disconnecting...");
                    }
                    MPIJNI.closeCtx(ctxP);
                    ctxP = 0;
                }
                super.shutdown();
            }
        }
    }

}
