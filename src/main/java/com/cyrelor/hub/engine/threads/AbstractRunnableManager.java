package com.cyrelor.hub.engine.threads;

import com.ibm.mdm.mds.lifecycle.LifecycleListener;
import com.ibm.mdm.mds.lifecycle.ScheduledRunnable;
import com.ibm.mdm.mds.lifecycle.ScheduledRunnableManager;
import com.ibm.mdm.mds.lifecycle.SubjectManager;
import com.ibm.websphere.asynchbeans.WorkManager;
import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.engine.EngineManager;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.orm.PersistenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.InitialContext;

import madison.mpi.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.BundleContext;

public abstract class AbstractRunnableManager extends LifecycleListener 
                                              implements ScheduledRunnableManager 
{
    public static final String copyright = "Licensed Materials -- Property of Example Vendor\n" +
                                           "(c) Copyright Example Vendor Corp. 2013, 2014\n" +
                                           "US Government Users Restricted Rights - " +
                                           "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                           "Contract with Example Vendor Corp.";
    
    protected final Log log;
    
    /**
     * These are added to whatever the subclass passes, so every manager requires these three
     * services.
     */
    private static final List<Class<?>> DEFAULT_REQUIRED_SERVICES =
        Arrays.asList(new Class<?>[] { PersistenceManager.class,
                                       MetadataCache.class,
                                       EngineManager.class
                                     });

    /** Simple name for logging. */
    private String simpleName;
    
    /** The enabled state of the ScheduledRunnableManager {@code true} when enabled. */
    private boolean enabled = true; // default value is true

    /** Set to true if the thread supports running in read-only mode. */
    private boolean supportsReadOnlyDB = false;
    
    /** The EngineManager service extended by the ScheduledRunnableManager. */
    private EngineManager engineManager;

    /** The MetadataCache service extended by the ScheduledRunnableManager. */
    private MetadataCache metadataCache;
    
    /** Number of Engine threads to create to service the thread pool. Default is 1. */
    private int threadCount;
    
    /** The name of the work manager to use. */
    private String workManagerName;
    
    /** The realm used in the subject**/
    private String workManagerRealm;
    
    /** The user name used in the subject**/
    private String workManagerUserName;
    
    /** The user password used in the subject**/
    private String workManagerPassword;
    
    /** The work manager object. */
    private WorkManager workManager;
        
    /** The subject manager that the work manager will use to execute privileged actions. */
    private SubjectManager subjectManager;
    
    /** The engine used by the ScheduledRunnableManager. */
    private final AtomicReference<Engine> engineRef = new AtomicReference<>();

    /** The context created for the engine. */
    private final AtomicReference<Context> contextRef = new AtomicReference<>();

    /** 
    * List of the ScheduledRunnables to notify. 
    * They are started and stopped by the 
    * ScheduledRunnableManager, and executed by the WorkManager. 
    */
    private final List<ScheduledRunnable> scheduledRunnables = new ArrayList<ScheduledRunnable>(); 

    /**
    * Constructs an instance of {@code ScheduledRunnableManager} class
    * @param bundleContext The BundleContext for this bundle.
    * @param implClazz The extending class for this class. Used for logging.
    * @param requiredServices A list of any extra service-interfaces class objects required
    * (in addition to the default interfaces)
    */
    public AbstractRunnableManager(BundleContext bundleContext,
                                   Class<?> implClazz,
                                   Class<?> ... requiredServices) {
       super(bundleContext, requiredServices);
       for(Class<?> requiredService : DEFAULT_REQUIRED_SERVICES) {
          addRequiredService(requiredService);
       }
       // The log and simple name come from implClazz, so messages carry the subclass name.
       this.log = LogFactory.getLog(implClazz);       
       this.simpleName = implClazz.getSimpleName();
    }

    /**
     * Decides in init() whether an engine and admin context are created.
     */
    protected abstract boolean needsEngineContext();
    
    public String getSimpleName() {
        return this.simpleName;
    }
    
    /**
    * Sets the enabled state of the ScheduledRunnable.
    */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    /**
    * Get the enabled state of the ScheduledRunnable..
    * @return true if the ScheduledRunnable is enabled.
    */
    public boolean getEnabled() {
       return this.enabled;
    }

    /**
     * Set to true to indicate the thread is read-only safe; is it will not attempt any writes
     * to the database.
     * @param supportsReadOnlyDB true if thread does not attempt any writes.
     */
    public void setSupportsReadOnlyDB(boolean supportsReadOnlyDB) {
        this.supportsReadOnlyDB = supportsReadOnlyDB;
    }
    
    /**
     * Indicates whether this thread can be run in read-ony mode.
     * @return True if thread will run without attempting to write to the database,
     *         false otherwise.
     */
    public boolean getSupportsReadOnlyDB() {
        return this.supportsReadOnlyDB;
    }
    
    public void setEngineManager(EngineManager engineManager) {
        this.engineManager = engineManager;
    }

    public EngineManager getEngineManager() {
        return this.engineManager;
    }

    /**
     * Sets the metadata cache
     * @param metadataCache
     */
    public void setMetadataCache(MetadataCache metadataCache) {
        this.metadataCache = metadataCache;
    }

    public MetadataCache getMetadataCache() {
        return this.metadataCache;
    }

    /**
     * Sets the thread pool count for the thread
     * @param threadCount
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Returns the thread pool count for the thread
     * @return the thread count, or 1 if it is not positive
     */
    public int getThreadCount() {
        // An unset (zero) or negative count reads as 1.
        if (this.threadCount <= 0) {
            return 1;
        } else {
            return this.threadCount;
        }
    }
    
    /**
     * Get the engine. 
     * 
     * @return the engine used by this ScheduledRunnableManager.
     */
    public Engine getEngine() {
        return this.engineRef.get();
    }

    /**
    * Gets the context of the current engine.
    * @return the context of the current engine.
    */
    public Context getContext() {
        return this.contextRef.get();
    }

    public String getWorkManagerName() {
        return workManagerName;
    }

    /**
     * Sets the name of the work manager injected into the object.
     * @param workManagerName A work manager name.
     */
    public void setWorkManagerName(String workManagerName) {
        this.workManagerName = workManagerName;
    }

    public String getWorkManagerRealm() {
        return workManagerRealm;
    }

    public void setWorkManagerRealm(String workManagerRealm) {
        this.workManagerRealm = workManagerRealm;
    }

    public String getWorkManagerUserName() {
        return workManagerUserName;
    }

    public void setWorkManagerUserName(String workManagerUserName) {
        this.workManagerUserName = workManagerUserName;
    }

    public String getWorkManagerPassword() {
        return workManagerPassword;
    }

    public void setWorkManagerPassword(String workManagerPassword) {
        this.workManagerPassword = workManagerPassword;
    }

    /**
    * Add a ScheduledRunnable to the ScheduledRunnableManager. The ScheduledRunnableManager
    * will start and stop the ScheduledRunnable instance when it is started and stopped.
    * @param scheduledRunnable The ScheduledRunnable to notify.
    */
    public synchronized void addScheduledRunnable(ScheduledRunnable scheduledRunnable) {
        // The list accepts the same runnable twice; start() then skips the second entry because it
        // already reports started.
        this.scheduledRunnables.add(scheduledRunnable);
    }

    /**
    * Remove a ScheduledRunnable from the ScheduledRunnableManager. 
    * @param scheduledRunnable The ScheduledRunnable to notify.
    */
    public synchronized void removeScheduledRunnable(ScheduledRunnable scheduledRunnable) {
        this.scheduledRunnables.remove(scheduledRunnable);
    }

    /**
    * Callback for code to execute during initialization, before
    * the Engine is created.<br/><br/>
    * By default, this does nothing.
    */
    protected void preInit() {
       // for sub-classes to implement if needed
    }
    
    /**
    * Callback for code to execute during initialization, after
    * the Engine is created and initialized.<br/><br/>
    * By default, this does nothing.
    */
    protected void postInit() {
       // for sub-classes to implement if needed
    }
    
    /**
    * Callback for code to execute during shutdown, before the context
    * is disconnected and before the Engine is shut down.<br/><br/>
    * By default, this does nothing.
    */
    protected void preShutdown() {
       // for sub-classes to implement if needed
    }
    
    /**
    * Callback for code to execute during shutdown, after the Engine
    * shuts down and the ScheduledRunnable instances are removed.<br/><br/>
    * By default, this does nothing.
    */
    protected void postShutdown() {
       // for sub-classes to implement if needed
    }
   
    /**
     * The lifecycle methods and add/remove share this object's lock, so the list does not change
     * during a start or stop loop.
     */
    @Override
    public synchronized void init() {
        if (this.log.isInfoEnabled()) {
            this.log.info(getSimpleName() + " initializing...");
        } 
        // In read-only database mode, a manager not marked with setSupportsReadOnlyDB(true)
        // returns before any setup. It then has no work manager and no engine, and super.init() is
        // not called.
        if (MPIJNI.isDBRO() && !supportsReadOnlyDB) {
            if (this.log.isWarnEnabled()) {
                this.log.warn("Instance was started in read-only mode, " +
                              getSimpleName() +
                              " will not be started.");
            }
            return;
        }
        try {
            // A null work manager name is concatenated as the text "null".
            String jndiLookup = "osgi:service/wm/" + getWorkManagerName();
            InitialContext ctx = new InitialContext();
            this.workManager = (WorkManager) ctx.lookup(jndiLookup);
        } catch (Throwable t) {
            if (this.log.isErrorEnabled()) {
                this.log.error(getSimpleName() + " error obtaining Work Manager", t);
            }
            // This and the next failure return early, skipping the engine and super.init(). If the
            // lookup fails on a first init, workManager stays null and each runnable's start()
            // logs an error and stops itself.
            return;
        }
        try {
            // Credentials come from the setters. The subject manager is initialized here, before
            // any runnable receives it in start().
            this.subjectManager = new SubjectManager(getWorkManagerUserName(),
                                                       getWorkManagerPassword(),
                                                       getWorkManagerRealm(),
                                                       this.simpleName);
            this.subjectManager.init();
        } catch (Throwable t) {
            if (this.log.isErrorEnabled()) {
                this.log.error(getSimpleName() + " error initializing Subject Manager", t);
            }
            return;
        }
       // Runnables registered before init() are dropped here, so subclasses must add them in
       // preInit(), postInit() or later. This point is reached only after the work manager and
       // subject manager are set up.
       this.scheduledRunnables.clear();
       preInit();
       // The engine is created only when the subclass asks for it; otherwise getEngine() and
       // getContext() return null.
       if (needsEngineContext()) {
           Engine engine = this.engineManager.createEngine(getThreadCount(), 
                                                           false,
                                                           this.simpleName);
           engine.init();
           // The engine is published only after engine.init() returns, and the context is the
           // engine's admin user context.
           this.engineRef.set(engine);
           this.contextRef.set(engine.getAdminUserContext());
       }
       postInit();
       if (this.log.isInfoEnabled()) {
           this.log.info(getSimpleName() + " initialized");
       } 
       // Called last, so only an init that completed every step reaches the superclass.
       super.init();
    }
    
    @Override
    public synchronized void start() {
        if (this.log.isDebugEnabled()) {
            this.log.debug(getSimpleName() + " starting...");
        } 
        // A disabled manager starts nothing; stop() and shutdown() still run normally.
        if (!this.getEnabled()) {
            if (this.log.isDebugEnabled()) {
                this.log.debug(getSimpleName() + " is not enabled, skipping start");
            } 
            return;
        }
        // Runnables that already report started are skipped, so start() can be called again
        // without starting any twice.
        for (ScheduledRunnable runnable : this.scheduledRunnables) {
            if (runnable.isStarted() == true) {
                if (this.log.isDebugEnabled()) {
                    this.log.debug(runnable.getThreadName() + " already started, continuing");
                } 
                continue;
            } else {
                if (this.log.isInfoEnabled()) {
                    this.log.info(runnable.getThreadName() + " starting...");
                } 
            }
            try {
                runnable.start(this.workManager, this.subjectManager);
            } catch (Throwable t) {
                // make sure any exception starting one ScheduledRunnable doesn't stop others from being started
                if (this.log.isErrorEnabled()) {
                    this.log.error(runnable.getThreadName() + " error during start", t);
                }
            }
            // Checked again after the call because start() reports a failed start through
            // isStarted() rather than by throwing.
            if (!runnable.isStarted()) {
                if (this.log.isWarnEnabled()) {
                    this.log.warn(runnable.getThreadName() + " never started, continuing");
                } 
            } else {
                if (this.log.isInfoEnabled()) {
                    this.log.info(runnable.getThreadName() + " started");
                } 
            }
        }
        if (this.log.isDebugEnabled()) {
            this.log.debug(getSimpleName() + " started");
        } 
    }

    @Override
    public synchronized void stop() {
        if (this.log.isDebugEnabled()) {
            this.log.debug(getSimpleName() + " stopping...");
        } 
        for(ScheduledRunnable runnable : this.scheduledRunnables) {
            if (runnable.isStarted() == false) {
                if (this.log.isDebugEnabled()) {
                    this.log.debug(runnable.getThreadName() + " not started, continuing");
                } 
                continue;
            } else {
                if (this.log.isInfoEnabled()) {
                    this.log.info(runnable.getThreadName() + " stopping...");
                } 
            }
            try {
                runnable.stop();
            } catch (Throwable t) {
                // make sure any exception stopping one ScheduledRunnable doesn't stop others from being stopped
                if (this.log.isErrorEnabled()) {
                    this.log.error(runnable.getThreadName() + " error during stop", t);
                }
            }
            // runnable.stop() clears its work item unless it throws, so still being started here
            // means the stop did not complete.
            if (runnable.isStarted()) {
                if (this.log.isWarnEnabled()) {
                    this.log.warn(runnable.getThreadName() + " never stopped, continuing");
                }
            } else {
                if (this.log.isInfoEnabled()) {
                    this.log.info(runnable.getThreadName() + " stopped");
                }
            }
        }
        if (this.log.isDebugEnabled()) {
            this.log.debug(getSimpleName() + " stopped");
        } 
    }
    
    @Override
    public synchronized void shutdown() {
        // super.shutdown() runs before any of this class's cleanup.
        super.shutdown();
        if (this.log.isInfoEnabled()) {
            this.log.info(getSimpleName() + " shutting down...");
        } 
        preShutdown();
        // getAndSet(null) takes and clears each reference in one step, so a second shutdown()
        // finds nothing to disconnect or shut down. The context is disconnected before its engine
        // is shut down.
        Context context = this.contextRef.getAndSet(null);
        if (context != null && context.isConnected()) {
            context.disconnect();
        }
        Engine engine = this.engineRef.getAndSet(null);
        if (engine != null && engine.isStarted()) {
            engine.shutdown();
        }
        // This only clears the list; runnables are halted by stop(), not here. After this,
        // isStarted() is false.
        this.scheduledRunnables.clear();
        postShutdown();
        if (this.log.isInfoEnabled()) {
            this.log.info(getSimpleName() + " shut down");
        } 
    }
        
    @Override
    public synchronized boolean isStarted() {
        // The manager counts as started if at least one runnable is started.
        boolean started = false;
        for(ScheduledRunnable runnable : this.scheduledRunnables) {
            if (runnable.isStarted()) {
                started = true;
                break; // exit for loop if at least one is started
            }
        }
        return started;
    }
    
}
