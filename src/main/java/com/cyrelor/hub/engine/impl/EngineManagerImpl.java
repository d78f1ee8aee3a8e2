/*
 * Collects engines, scheduled runnable managers, engine logics keyed by interaction type, and
 * service handlers sorted by execution order, with the last three registered and removed through
 * methods that read service properties. init and shutdown bracket the native hub, and shutdown
 * runs stop before it ends the hub. start, stop and isStarted walk the registered managers and the
 * engines this manager created. execute builds a one-off single-context engine, runs a callback on
 * it and shuts it down. getEngineLogic resolves the logic for an interaction, follows one
 * delegation step and polls once a second until a timeout. It also installs this manager as the
 * interaction's pre/post handler, so that isInvokeNeeded and invoke fan out to the registered
 * handlers in ascending execution order.
 */
package com.cyrelor.hub.engine.impl;

import com.ibm.mdm.mds.lifecycle.ScheduledRunnableManager;
import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.engine.EngineManager;
import com.cyrelor.hub.engine.auth.EngineAuthPersistenceLogic;
import com.cyrelor.hub.engine.executor.ContextExecutor;
import com.cyrelor.hub.engine.executor.EngineExecutor;
import com.cyrelor.hub.engine.executor.EngineLogicExecutor;
import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.ServiceHandler;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.orm.PersistenceManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import madison.mpi.Context;
import madison.mpi.IxnType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Manages the lifecycle of engines, scheduled runnable managers, engine logics
 * and service handlers.
 */
public class EngineManagerImpl
        implements EngineManager, ServiceHandler
{
    public static final String copyright = "Licensed Materials -- Property of Example Corp\n" +
            "(c) Copyright Example Corp. 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final Log log = LogFactory.getLog(EngineManagerImpl.class);
    /**
     * Counts one-second polls in getEngineLogic; it applies whenever logicFetchTimeoutSeconds is
     * zero or negative.
     */
    private static final int DEFAULT_LOGIC_FETCH_TIMEOUT_SECONDS = 60; // this can be overridden by value set in logicFetchTimeoutSeconds via setLogicFetchTimeoutSeconds
    private static final String DEFAULT_ENGINE_NAME = "Engine";

    /**
     * Static, so every manager instance shares it; execute(EngineExecutor) uses it to give its
     * temporary engines distinct names such as Engine0, Engine1.
     */
    private static final AtomicInteger engineSequenceNumber = new AtomicInteger(0);

    /** engines created by this manager, weakly referenced */
    private final Map<Engine, Void> engines = new WeakHashMap<Engine, Void>();

	/**
	 * Copy-on-write, so the loops in start, stop and isStarted each walk a snapshot and cannot
	 * fail if a manager is added or removed at the same time.
	 */
	private final List<ScheduledRunnableManager> scheduledRunnableManagers =
		new CopyOnWriteArrayList<ScheduledRunnableManager>();

    /**
     * One logic per interaction type; registering a second logic for the same type replaces the
     * first.
     */
    private final ConcurrentHashMap<IxnType, EngineLogic> engineLogics =
        new ConcurrentHashMap<IxnType, EngineLogic>();

    /**
     * Sorted ascending by execution order, which is the order in which invoke and isInvokeNeeded
     * visit handlers; two handlers with the same order overwrite each other.
     */
    private final ConcurrentSkipListMap<Integer, ServiceHandler> serviceHandlers =
            new ConcurrentSkipListMap<Integer, ServiceHandler>();

    private PersistenceManager<SqlSessionFactory, SqlSession> persistenceManager = null;
    private MetadataCache metadataCache = null;
    private EngineAuthPersistenceLogic engineAuthPersistenceLogic = null;
    private EngineLogicExecutor engineLogicExecutor = null;
    /**
     * Stays 0 until the setter is called, which makes getEngineLogic use the 60-poll default.
     */
    private int logicFetchTimeoutSeconds;

    public void setPersistenceManager(final PersistenceManager<SqlSessionFactory, SqlSession> persistenceManager) {
        this.persistenceManager = persistenceManager;
    }

    public void setMetadataCache(final MetadataCache metadataCache) {
        this.metadataCache = metadataCache;
    }

    public void setEngineAuthPersistenceLogic(final EngineAuthPersistenceLogic engineAuthPersistenceLogic) {
        this.engineAuthPersistenceLogic = engineAuthPersistenceLogic;
    }

    public void setEngineLogicExecutor(final EngineLogicExecutor engineLogicExecutor) {
        this.engineLogicExecutor = engineLogicExecutor;
    }

    public void setLogicFetchTimeoutSeconds(final int logicFetchTimeoutSeconds) {
        this.logicFetchTimeoutSeconds = logicFetchTimeoutSeconds;
    }

    public EngineManagerImpl()
    {
    }

    /**
     * Copies every property into the JVM system properties after enabling the native shared
     * environment, and logs each one with passwords masked.
     */
    public void setSystemProperties(final Properties props) {
        MPIJNI.enableSharedEnv();

        for (String prop : props.stringPropertyNames()) {
            String value = props.getProperty(prop);
            // Only names ending in DIR are canonicalized, e.g. "data/../logs" becomes an absolute
            // path resolved against the working directory; a failed lookup keeps the value as
            // given.
            if (prop.endsWith("DIR")) {
                try {
                    // Directory properties are stored in canonical form
                    File sysProp = new File(value);
                    value = sysProp.getCanonicalPath();
                } catch (IOException ignore) {
                    // keep the value as given
                }
            }
            // Set the property:
            System.setProperty(prop, value);
            
            // The property has already been set with the real value; only the log line is masked.
            // For example, "UID=a;PWD2 = x;" logs as "UID=a;PWD2=********;". Every PWD
            // match is replaced.
            if (log.isInfoEnabled()) {
            	// Replace any password content that may be in the URL...
                log.info("System property: "+prop+"="+
                         value.replaceAll("PWD([23]?)(\\s*)=(\\s*)([^;\"\\s]*)",
                                            "PWD$1=********"));
            }
        }
    }

	/**
	 * Registers a ScheduledRunnableManager with this EngineManager.
	 * 
	 * @param scheduledRunnableManager ScheduledRunnableManager instance to be managed.
	 * @param serviceProperties service registration properties.
	 */
	public void addScheduledRunnableManager(ScheduledRunnableManager scheduledRunnableManager, 
	                                        Map<String,?> serviceProperties) {
		this.scheduledRunnableManagers.add(scheduledRunnableManager);
	}

	
	/**
     * Removes a registered ScheduledRunnableManager from this EngineManager.
     * 
	 * @param scheduledRunnableManager ScheduledRunnableManager instance to be removed.
     * @param serviceProperties service registration properties.
     */
    public void removeScheduledRunnableManager(ScheduledRunnableManager scheduledRunnableManager, 
                                                  Map<String,?> serviceProperties) {
        this.scheduledRunnableManagers.remove(scheduledRunnableManager);
    }
	

    public void addEngineLogic(EngineLogic engineLogic, Map<String,?> serviceProperties) {
        // The "ixnType" property is required; if it is absent, toString is called on null and a
        // NullPointerException is thrown.
        this.engineLogics.put(IxnType.fromString(serviceProperties.get("ixnType").toString()),
                              engineLogic);
    }

    /**
     * Removes an existing EngineLogic with name/value pair for ixnType from this
     * EngineManager instance when it is registered as a service.
     * 
     * @param engineLogic EngineLogic to be removed
     * @param serviceProperties parameters and values associated with the EngineLogic instance
     */
    public void removeEngineLogic(EngineLogic engineLogic, Map<String,?> serviceProperties) {
        // The two-argument remove deletes the entry only if it still maps to this same logic, so
        // removing a logic that a later registration has replaced leaves the newer one in place.
        this.engineLogics.remove(IxnType.fromString(serviceProperties.get("ixnType").toString()),
                                 engineLogic);
    }

    public void addServiceHandler(ServiceHandler serviceHandler, Map<String,?> serviceProperties) {
        // "executionOrder" is parsed as a decimal integer, e.g. "10"; a missing value throws
        // NullPointerException and a non-numeric one throws NumberFormatException.
        this.serviceHandlers.put(Integer.valueOf(serviceProperties.get("executionOrder").toString()),
                                                 serviceHandler);
    }

    public void removeServiceHandler(ServiceHandler serviceHandler, Map<String,?> serviceProperties) {
        // A conditional remove as well: a different handler now registered under the same order is
        // left alone.
        this.serviceHandlers.remove(Integer.valueOf(serviceProperties.get("executionOrder").toString()),
                                    serviceHandler);
    }

    /**
     * @see com.cyrelor.hub.engine.EngineManager#init()
     */
	@Override
    public void init()
    {
	    if(log.isInfoEnabled()) {
	        log.info(EngineManager.class.getSimpleName() + " initializing...");
	    }
		// A false result aborts initialization with an unchecked exception, so the manager is not
		// usable.
		if (!MPIJNI.initHub()) {
		    String msg = "MPIJNI.initHub() failed!";
		    throw new RuntimeException(msg);
            }
	    if(log.isInfoEnabled()) {
	        log.info(EngineManager.class.getSimpleName() + " initialized");
	    }
    }

    /**
     * @see com.cyrelor.hub.engine.EngineManager#refresh()
     */
	@Override
    public synchronized void refresh() {
        // refresh the native environment
        MPIJNI.envRefresh();

            // Each refresh step has its own try, so a failed factory refresh is logged and the
            // metadata cache is still refreshed.
            try {
            // refresh the persistence factory
            persistenceManager.refreshFactory();
        } catch (Exception e) {
            log.error(e);
        }
        try {
            // refresh the metadata cache
            metadataCache.refresh();
        } catch (Exception e) {
            log.error(e);
        }
    }


    /**
     * @see com.cyrelor.hub.engine.EngineManager#start()
     */
	@Override
    public synchronized void start() {
		// Engines are started before scheduled managers, and only those not already started are
		// touched, so calling start twice does not restart anything.
		synchronized (this.engines) {
			for (Engine engine : engines.keySet()) {
				if (engine != null && !engine.isStarted()){
					engine.start();
				}
			}
		}
		for (ScheduledRunnableManager scheduledRunnableManager : this.scheduledRunnableManagers){
            if (scheduledRunnableManager != null && !scheduledRunnableManager.isStarted()){
            	scheduledRunnableManager.start();
            }
		}
    }

    /**
     * @see com.cyrelor.hub.engine.EngineManager#stop()
     */
	@Override
    public synchronized void stop() {
		// Stop the ScheduledRunnableManager services before the engines.
        for (ScheduledRunnableManager scheduledRunnableManager : this.scheduledRunnableManagers){
            if (scheduledRunnableManager != null && scheduledRunnableManager.isStarted()){
            	scheduledRunnableManager.stop();
            }
        }
		synchronized (this.engines) {
			for (Engine engine : engines.keySet()) {
				if (engine != null && engine.isStarted()){
					engine.stop();
				}
			}
		}

    }

    /**
     * @see com.cyrelor.hub.engine.EngineManager#shutdown()
     */
    @Override
	public void shutdown()
    {
        // Engines and managers are stopped before the native hub shuts down. Both collections are
        // then cleared, so a later start finds nothing to start until there are new engines and
        // registrations.
        stop();

        if(log.isInfoEnabled()) {
	        log.info(EngineManager.class.getSimpleName() + " shutting down...");
        }

        MPIJNI.shutdownHub();

        if(log.isInfoEnabled()) {
	        log.info(EngineManager.class.getSimpleName() + " shut down");
        }

        synchronized (this.engines) {
            this.engines.clear();
        }
        this.scheduledRunnableManagers.clear();
    }

    /**
     * @see com.cyrelor.hub.engine.EngineManager#isStarted()
     */
	@Override
    public boolean isStarted()
    {
		// True if any manager or engine is started; the engines are only checked, under their
		// lock, when no manager is running.
		boolean isStarted = false;

		for (ScheduledRunnableManager scheduledRunnableManager : this.scheduledRunnableManagers){
            if (scheduledRunnableManager != null && scheduledRunnableManager.isStarted()){
            	isStarted = true;
        		break;
            }
		}

        if (!isStarted){
			synchronized (this.engines) {
				for (Engine engine : engines.keySet()) {
					if (engine != null && engine.isStarted()){
		        		isStarted = true;
		        		break;
					}
				}
			}
		}

        return isStarted;
    }

	/**
	 * @see com.cyrelor.hub.engine.EngineManager#createEngine(int, boolean, java.lang.String)
	 */
	@Override
    public Engine createEngine(int contextPoolSize, boolean isCallout, final String engineName) {
		// The collaborators are read from the fields now, so a setter called later does not change
		// engines already created.
		Engine engine = new EngineImpl(
				this.metadataCache,
				this,
				this.engineAuthPersistenceLogic,
				this.engineLogicExecutor,
				contextPoolSize,
				isCallout,
				engineName);
		// The engine is put into the map under the engines lock.
		synchronized (this.engines) {
			this.engines.put(engine, null);
		}
		return engine;
    }

    /**
     * @see com.cyrelor.hub.engine.EngineManager#execute(com.cyrelor.hub.engine.executor.ContextExecutor)
     */
	@Override
    public <T> T execute(final ContextExecutor<T> executor) throws Exception {
		// Runs the callback with the admin user context of a temporary engine. The context is
		// disconnected in finally, even when the callback throws, and the engine is then shut down
		// by the other execute.
		return execute(new EngineExecutor<T>() {
			public T execute(Engine engine) throws Exception {
				Context context = null;
                try {
                	context = engine.getAdminUserContext();
                	return executor.execute(context);
                } finally {
                	if (context != null) {
                	    context.disconnect();
                    }
                }
            }
		});
    }

    /**
     * @see com.cyrelor.hub.engine.EngineManager#execute(com.cyrelor.hub.engine.executor.EngineExecutor)
     */
	@Override
    public <T> T execute(EngineExecutor<T> executor) throws Exception {
		// The temporary engine has a pool size of 1, is not a callout engine and has a fresh name
		// such as Engine3. It is shut down in finally even if init fails, but it is not removed
		// from engines; the weak map drops it once it is unreferenced.
		Engine engine = null;
		try {
			//first create a new engine
			engine = createEngine(1, false, DEFAULT_ENGINE_NAME + engineSequenceNumber.getAndIncrement());
			//initialize this engine
			engine.init();
			//execute the callback
			return executor.execute(engine);
		} finally {
			//shut down the engine
			if (engine != null) {
			    engine.shutdown();
            }
		}
    }

    /**
     * @see com.cyrelor.hub.engine.EngineManager#getEngineLogic(com.cyrelor.hub.engine.logic.EngineLogicIxnSvc)
     */
	@Override
    public EngineLogic getEngineLogic(final EngineLogicIxnSvc ixnSvc) {
        final IxnType ixnType = ixnSvc.getIxnType();
        
        EngineLogic logic = null;
        IxnType delegateIxnType = null;

        // Set before the lookup, so the interaction gets this manager as its handler even when no
        // logic is found.
        ixnSvc.setPrePostServiceHandler(this);

        // if unable to get a logic, wait until a timeout occurs, after which null is returned.
        int count = 0;
        // For example, a timeout of 5 allows at most 5 failed lookups with about 5 seconds of
        // sleep; 0 or a negative value allows 60.
        final int countMax = this.logicFetchTimeoutSeconds > 0 ? this.logicFetchTimeoutSeconds : DEFAULT_LOGIC_FETCH_TIMEOUT_SECONDS;
        final int interval = 1000;
        while (logic == null && (count < countMax)) {
            // get logic from logic cache
            logic = this.engineLogics.get(ixnType);
            
            // With no logic for the type, the delegate falls back to NATIVE so that the NATIVE
            // logic is tried. If ixnType is itself NATIVE and nothing is registered, null == null
            // is not the case, but NATIVE == NATIVE is, so null is returned at once with no
            // waiting.
            delegateIxnType = logic != null ? logic.getDelegateIxnType(ixnSvc) : IxnType.NATIVE;
            // A reference comparison on the type; this early return skips the setDelegateIxnType
            // and setLogic calls below.
            if (delegateIxnType == ixnType) {
            	// delegates to itself - just return it.
            	return logic;
            }
            
            // A logic that names no delegate keeps itself and reports NATIVE. Otherwise the logic
            // is replaced by the delegate type's entry, which may be null and cause another poll.
            if (logic != null && delegateIxnType == null) {
            	// default delegation
            	delegateIxnType = IxnType.NATIVE;
            } else {
            	// get logic from logic cache for delegate ixnType
            	logic = this.engineLogics.get(delegateIxnType);
            }
            
            // count rises only on a miss, so a logic found on the first pass costs no sleep.
            if (logic == null) {
	            // try again after one second
	            count++;
	            if (log.isTraceEnabled()) {
	                log.trace("Unable to get logic for ixnType '" + ixnType + "', waited " 
	                         + count + " of " + countMax + " [secs]");
	            }
	            try {
				    Thread.sleep(interval);
				}
				catch (InterruptedException e) {
					// Restores the interrupt flag and stops polling; the method then records and
					// returns whatever logic it has, possibly null.
					Thread.currentThread().interrupt();
					break;
				}
            
            }
        }

        if (log.isTraceEnabled()) {
            log.trace("Delegating from ixnType [" + ixnType + "] to ixnType [" + delegateIxnType + "]");
        }

        if (logic == null && log.isErrorEnabled()) {
            log.error("Unable to locate logic for ixnType [" + ixnType + "]");
        }
        
        // The caller gets both the resolved delegate type and the logic, which is null after a
        // timeout or an interrupt.
        ixnSvc.setDelegateIxnType(delegateIxnType);
        ixnSvc.setLogic(logic);
        
        return logic;
    }

    @Override
    public boolean isInvokeNeeded(EngineLogicIxnSvc ixnSvc) {
        // Stops at the first handler that needs invocation, checking in ascending execution order.
        for (ServiceHandler serviceHandler : this.serviceHandlers.values()) {
            if (serviceHandler.isInvokeNeeded(ixnSvc)) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public boolean invoke(EngineLogicIxnSvc ixnSvc) throws Exception {
        boolean ret = false;
        // Unlike isInvokeNeeded, this does not stop early. Every handler that needs invocation
        // runs in order, and the result is true if any of them returned true. An exception from a
        // handler ends the loop and propagates.
        for (ServiceHandler serviceHandler : this.serviceHandlers.values()) {
            if (serviceHandler.isInvokeNeeded(ixnSvc)) {
                if (serviceHandler.invoke(ixnSvc)) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
