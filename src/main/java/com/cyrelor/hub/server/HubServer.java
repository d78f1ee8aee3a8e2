/*
 * Boots the whole hub in one process and tears it down again. start runs fixed phases in order:
 * the OSGi framework, then the connection pool with persistence and the metadata cache, then the
 * engine manager and naming bindings. After that come each area's logics, handlers and optional
 * background managers, then the engine manager start, JMX and the MPINet socket listener; any
 * failure calls stop and rethrows. Each phase records what it creates (components, service
 * registrations, MBean names, JNDI names, open sockets) so stop can release a fully or partly
 * started server roughly in reverse. Settings are read through get, getInt, getBoolean and
 * prefixed, which trim values; all but prefixed treat a blank value as missing.
 */
package com.cyrelor.hub.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import madison.mpi.ErrCode;
import madison.mpi.IxnType;
import madison.mpi.Msg;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.felix.framework.Felix;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

import com.cyrelor.common.database.DatabaseUtils;
import com.cyrelor.common.jdbc.PooledDataSourceFactory;
import com.cyrelor.hub.composite.function.IMemAttrRowView;
import com.cyrelor.hub.composite.handler.CvwHandler;
import com.cyrelor.hub.composite.handler.NativeCvwHandler;
import com.cyrelor.hub.engine.EngineManager;
import com.cyrelor.hub.engine.auth.EngineAuthPersistenceLogic;
import com.cyrelor.hub.engine.impl.EngineManagerImpl;
import com.cyrelor.hub.engine.impl.TransactionAwareEngineLogicExecutorImpl;
import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.ServiceHandler;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.engine.logic.base.IxnNativeLogic;
import com.cyrelor.hub.history.service.impl.HistoryServiceImpl;
import com.cyrelor.hub.relationship.RelLinker;
import com.cyrelor.hub.relationship.RelLinkerLogic;
import com.cyrelor.hub.relationship.RelLinkerLogicImpl;
import com.cyrelor.hub.relationship.SyncRelLinker;
import com.cyrelor.hub.relationship.SyncRelLinkerLogicImpl;
import com.cyrelor.hub.relationship.handler.PostCallbackLogic;
import com.cyrelor.hub.relationship.handler.PostCallbackLogicImpl;
import com.cyrelor.hub.relationship.logic.IxnRelBaseLogic;
import com.cyrelor.hub.relationship.logic.IxnRelDeleteLogic;
import com.cyrelor.hub.relationship.logic.IxnRelGetLogic;
import com.cyrelor.hub.relationship.logic.IxnRelMoveLogic;
import com.cyrelor.hub.relationship.logic.IxnRelPathToRootLogic;
import com.cyrelor.hub.relationship.logic.IxnRelPutLogic;
import com.cyrelor.hub.relationship.logic.IxnRelSearchCountLogic;
import com.cyrelor.hub.relationship.logic.IxnRelSearchLogic;
import com.cyrelor.hub.relationship.logic.IxnRelTskDeleteLogic;
import com.cyrelor.hub.relationship.logic.IxnRelTskGetLogic;
import com.cyrelor.hub.relationship.logic.IxnRelTskResolveLogic;
import com.cyrelor.hub.relationship.logic.IxnRelTskSearchLogic;
import com.cyrelor.hub.relationship.service.impl.RelationshipServiceImpl;
import com.cyrelor.hub.history.logic.IxnAudSearchHistLogic;
import com.cyrelor.hub.history.logic.IxnHistoryBaseLogic;
import com.cyrelor.hub.history.logic.IxnMemGetHistLogic;
import com.cyrelor.hub.history.logic.IxnMemUnPutLogic;
import com.cyrelor.hub.history.logic.IxnMemUndoLogic;
import com.cyrelor.hub.history.logic.IxnRelGetHistLogic;
import com.cyrelor.hub.history.logic.UndoMemberService;
import com.cyrelor.hub.history.logic.UndoMemberServiceLogicImpl;
import com.cyrelor.hub.member.MemberServiceImpl;
import com.cyrelor.hub.jmx.ObjectNameHelper;
import com.cyrelor.hub.job.impl.JobManagerImpl;
import com.cyrelor.hub.job.jmx.JobManagerJMXAdapter;
import com.cyrelor.hub.ldap.logic.IxnGrpGetInfoLogic;
import com.cyrelor.hub.ldap.logic.IxnUsrGetInfoLogic;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.metadata.impl.MetadataCacheImpl;
import com.cyrelor.hub.mpinet.impl.MPINetProtocolLogicImpl;
import com.cyrelor.hub.mpinet.jmx.MpiNetMBean;
import com.cyrelor.hub.rule.RuleEngine;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.hub.tag.logic.IxnTagBaseLogic;
import com.cyrelor.hub.tag.logic.IxnTagDeleteLogic;
import com.cyrelor.hub.tag.logic.IxnTagGetLogic;
import com.cyrelor.hub.tag.logic.IxnTagPutLogic;
import com.cyrelor.hub.tag.logic.IxnTagResetLogic;
import com.cyrelor.hub.tag.manager.TagDaemonLogic;
import com.cyrelor.hub.tag.manager.TagDaemonLogicImpl;
import com.cyrelor.hub.tag.manager.TagEngine;
import com.cyrelor.hub.tag.manager.TagManager;
import com.cyrelor.hub.tag.service.impl.TagServiceImpl;
import com.cyrelor.hub.engine.tskmgr.ExpTaskEventLogicImpl;
import com.cyrelor.hub.engine.tskmgr.FBBReBktLogicImpl;
import com.cyrelor.hub.engine.tskmgr.FBBReBktTaskEventLogicImpl;
import com.cyrelor.hub.engine.tskmgr.TaskEventLogic;
import com.cyrelor.hub.engine.tskmgr.TaskManager;
import com.cyrelor.hub.task.logic.IxnTskPutByCriteriaLogic;
import com.cyrelor.hub.task.logic.IxnTskSearchCountLogic;
import com.cyrelor.hub.task.logic.IxnTskSearchLogic;
import com.cyrelor.orm.PersistenceManager;
import com.cyrelor.orm.mybatis.MyBatisEngineLogicBoundaryDelegate;
import com.cyrelor.orm.mybatis.MyBatisPersistenceManager;
import com.cyrelor.stub.asynchbeans.ThreadWorkManager;
import com.cyrelor.stub.security.FileUserRegistry;
import com.ibm.mdm.mds.jmx.MBeanRegistrar;
import com.ibm.mdm.mds.lifecycle.Lifecycle;
import com.ibm.websphere.security.UserRegistry;

/**
 * Starts the hub server: an embedded OSGi framework whose bundle context the managers use, the
 * database (schema created when empty), persistence, metadata cache, engine manager with its
 * logics and handlers, the background managers the configuration enables, the MBeans with a JMX
 * connector, and the MPINet listener. Configuration: hub-server.properties from the class path,
 * overridden by the file named as first argument.
 */
public class HubServer
{
    private static final Log log = LogFactory.getLog(HubServer.class);

    /** Default configuration on the class path. */
    private static final String CONFIG_RESOURCE = "hub-server.properties";

    /**
     * Merged configuration, never replaced after construction; every setting of every phase is
     * read from it.
     */
    private final Properties m_config;

    /**
     * Set by the first start phase and cleared at the very end of stop, so stop treats null as
     * nothing to undo.
     */
    private Felix m_felix;
    /**
     * Bundle context of the embedded framework; every registerService call uses it, and it is
     * passed to the TagManager, TaskManager and CvwHandler constructors.
     */
    private BundleContext m_bundleContext;
    /**
     * Owns the connection pool; stop destroys it only after the managers, engines and naming
     * bindings are gone.
     */
    private PooledDataSourceFactory m_dataSourceFactory;
    /**
     * One instance shared by the engine manager, the metadata cache, every logic passed through
     * persistent() and every inSession proxy.
     */
    private PersistenceManager<SqlSessionFactory, SqlSession> m_persistenceManager;
    /**
     * Refreshed once in startDatabase before any area is wired; the tag manager and the
     * composite-view handler register as its update listeners.
     */
    private MetadataCache m_metadataCache;
    private EngineAuthPersistenceLogic m_engineAuthPersistenceLogic;
    /**
     * Logics, service handlers and scheduled managers are added to it while the areas are wired;
     * start only starts it after all areas are done.
     */
    private EngineManagerImpl m_engineManager;
    /**
     * Created in startMpiNet; stop shuts it down right after the listener and client sockets are
     * closed.
     */
    private MPINetProtocolLogicImpl m_mpiNet;
    private UserRegistry m_userRegistry;
    /**
     * RMI registry created for the JMX connector on jmx.port; stopJmx unexports it.
     */
    private Registry m_rmiRegistry;
    private JMXConnectorServer m_jmxServer;
    /**
     * Null until startMpiNet has run and again after stopMpiNet; stopMpiNet uses the null to skip
     * its work.
     */
    private ServerSocket m_serverSocket;
    /**
     * Accept-loop thread; stopMpiNet waits up to 5 seconds for it after closing the server socket.
     */
    private Thread m_acceptor;
    /**
     * Live client sockets; a copy-on-write set because connection threads add and remove entries
     * while stopMpiNet iterates over it to close them.
     */
    private final Set<Socket> m_connections = new CopyOnWriteArraySet<Socket>();
    /** Components to shut down, in start order (shut down in reverse). */
    private final List<Lifecycle> m_components = new ArrayList<Lifecycle>();
    /**
     * Filled by registerService and unregistered in stop.
     */
    private final List<ServiceRegistration<?>> m_registrations = new ArrayList<ServiceRegistration<?>>();
    /**
     * Object names passed to registerMBean, unregistered in stop.
     */
    private final List<String> m_mbeans = new ArrayList<String>();
    /**
     * Names bound through bind, unbound in stop; bindWorkManager also checks it to bind each work
     * manager name once.
     */
    private final List<String> m_jndiNames = new ArrayList<String>();
    /**
     * Turns true only after every start phase has succeeded, and false again in stop.
     */
    private boolean m_started;
    /**
     * These three services are built lazily by relService, so the history and relationship areas
     * share one instance of each.
     */
    private MemberServiceImpl m_memService;
    private HistoryServiceImpl m_historyService;
    private RelationshipServiceImpl m_relService;
    /**
     * Both stay null until wireRelationships runs, which start does before wireQueues.
     */
    private RelLinkerLogic m_relLinkerLogic;
    private PostCallbackLogic m_postCallbackLogic;

    /**
     * Only stores the configuration; nothing is read or started until start.
     */
    public HubServer(Properties config)
    {
        m_config = config;
    }

    /** Starts the server with the default configuration, overridden by the file args[0]; stops on exit. */
    public static void main(String[] args) throws Exception
    {
        // args[0], when given, names a file whose keys override the class-path defaults; with no
        // arguments only the defaults apply.
        final HubServer server = new HubServer(loadConfig(args.length > 0 ? args[0] : null));
        // Registered before start, so a JVM exit stops whatever part of the server has come up;
        // stop does nothing when the framework never started.
        Runtime.getRuntime().addShutdownHook(new Thread("HubServer-shutdown")
        {
            @Override
            public void run()
            {
                server.stop();
                // java.util.logging's own shutdown hook may have closed its handlers by now
                System.err.println("Hub server stopped");
            }
        });
        // A failing start has already stopped the server and rethrows, so main ends with that
        // exception.
        server.start();
    }

    /** The class-path defaults overridden by the given file (may be null). */
    public static Properties loadConfig(String path) throws IOException
    {
        // Both sources load into the same Properties, so a key in the file replaces the class-path
        // value and keys absent from the file keep the default.
        Properties config = new Properties();
        try (InputStream in = HubServer.class.getClassLoader().getResourceAsStream(CONFIG_RESOURCE))
        {
            // A missing class-path resource is not an error; the configuration is then only the
            // file, or empty.
            if (in != null)
            {
                config.load(in);
            }
        }
        if (path != null)
        {
            // An override path that cannot be opened throws here, so a wrong file name fails
            // startup instead of being ignored.
            try (InputStream in = new FileInputStream(path))
            {
                config.load(in);
            }
        }
        return config;
    }

    // =========================================================================
    //  START AND STOP
    // =========================================================================

    public synchronized void start() throws Exception
    {
        // The order matters: persistence and the metadata cache exist before the engine manager
        // receives them, the engine manager before any registerLogic call, the user registry
        // before MPINet checks frames, and wireRelationships before wireQueues.
        try
        {
            startFramework();
            startDatabase();
            startEngineManager();
            bindNaming();
            wireCore();
            wireHistory();
            wireUsers();
            wireRelationships();
            wireTags();
            wireTasks();
            wireQueues();
            wireJobs();
            wireInterceptorAndViews();
            // Started only now, after every logic, service handler and scheduled runnable manager
            // has been added to it.
            m_engineManager.start();
            startJmx();
            // MPINet comes last, so no client frame arrives before the engine manager is started.
            startMpiNet();
            m_started = true;
            log.info("Hub server started");
        }
        catch (Exception e)
        {
            // stop releases whatever the completed phases created; the original exception is then
            // rethrown to the caller.
            log.error("Hub server start failed", e);
            stop();
            throw e;
        }
    }

    /** Stops the listener, the managers and engines, the JMX connector and the framework. */
    public synchronized void stop()
    {
        // Since the framework is started first, a null framework means no phase ran; this also
        // makes a second stop call do nothing.
        if (m_felix == null)
        {
            return;
        }
        log.info("Hub server stopping");
        // The listener and client sockets close first, so no new interaction reaches engines that
        // are being shut down.
        stopMpiNet();
        if (m_mpiNet != null)
        {
            m_mpiNet.shutdown();
            m_mpiNet = null;
        }
        // Walks the components in reverse of addComponent order; a failing shutdown is logged and
        // the remaining components are still shut down.
        for (int i = m_components.size() - 1; i >= 0; i--)
        {
            try
            {
                m_components.get(i).shutdown();
            }
            catch (Throwable t)
            {
                log.warn("Shutdown of " + m_components.get(i).getClass().getSimpleName() + " failed", t);
            }
        }
        m_components.clear();
        // The engine manager goes down after the components that were registered with it as
        // scheduled managers or listeners.
        if (m_engineManager != null)
        {
            m_engineManager.shutdown();
            m_engineManager = null;
        }
        // Unregistration failures are only logged at debug level, and the loop carries on with the
        // next name.
        for (String name : m_mbeans)
        {
            try
            {
                MBeanRegistrar.unregisterMBean(name);
            }
            catch (Exception e)
            {
                log.debug("MBean " + name + " not unregistered: " + e);
            }
        }
        m_mbeans.clear();
        stopJmx();
        // unregister throws IllegalStateException for a registration that is already unregistered;
        // that case is skipped silently.
        for (ServiceRegistration<?> registration : m_registrations)
        {
            try
            {
                registration.unregister();
            }
            catch (IllegalStateException e)
            {
                // already gone
            }
        }
        m_registrations.clear();
        // Removes the user registry and work manager bindings made during wiring.
        unbindNaming();
        // The pool is destroyed after every component and engine that could use connections has
        // been shut down.
        if (m_dataSourceFactory != null)
        {
            try
            {
                m_dataSourceFactory.destroy();
            }
            catch (Exception e)
            {
                log.warn("Connection pool not closed", e);
            }
            m_dataSourceFactory = null;
        }
        try
        {
            // Waits at most 10 seconds for the framework; a failure or timeout is only logged, and
            // the fields are cleared anyway so the server counts as stopped.
            m_felix.stop();
            m_felix.waitForStop(10000);
        }
        catch (Exception e)
        {
            log.warn("OSGi framework not stopped", e);
        }
        m_felix = null;
        m_started = false;
        log.info("Hub server stopped");
    }

    /**
     * Synchronized like start and stop, so the flag is never read halfway through either.
     */
    public synchronized boolean isStarted()
    {
        return m_started;
    }

    /** The port MPINet listens on (the bound one when configured as 0). */
    public int getMpiNetPort()
    {
        // Reads the bound socket, so with mpinet.port set to 0 it reports the port the system
        // chose; it needs startMpiNet to have run.
        return m_serverSocket.getLocalPort();
    }

    // =========================================================================
    //  CORE
    // =========================================================================

    private void startFramework() throws Exception
    {
        Map<String, Object> felixConfig = new HashMap<String, Object>();
        // Cache directory from felix.storage, default target/felix-cache; ONFIRSTINIT empties it
        // on the framework's first init, so bundles cached by an earlier run are not reused.
        felixConfig.put(Constants.FRAMEWORK_STORAGE, get("felix.storage", "target/felix-cache"));
        felixConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        m_felix = new Felix(felixConfig);
        // The framework is initialised and started before its bundle context is taken and handed
        // to the later phases.
        m_felix.init();
        m_felix.start();
        m_bundleContext = m_felix.getBundleContext();
        log.info("OSGi framework started, storage " + felixConfig.get(Constants.FRAMEWORK_STORAGE));
    }

    /** DataSource (db.* keys, db.currentSchema is the schema), schema, persistence, metadata cache. */
    private void startDatabase() throws Exception
    {
        // The factory takes its pool settings from the keys of the whole configuration that start
        // with db., then builds the pool in init.
        m_dataSourceFactory = new PooledDataSourceFactory();
        m_dataSourceFactory.setPropertyPrefix("db.");
        m_dataSourceFactory.setProperties(m_config);
        m_dataSourceFactory.init();
        DataSource dataSource = m_dataSourceFactory.getDataSource();
        // The schema named by db.currentSchema (default hub) is created on the pool before
        // persistence or the metadata cache touches the database.
        String schema = get("db.currentSchema", "hub");
        DatabaseUtils.createSchema(dataSource, schema);
        log.info("Database " + get("db.url", "") + ", schema " + schema);
        // MPIJNI is given the same DataSource that the Java persistence below uses.
        MPIJNI.setDataSource(dataSource);
        m_persistenceManager = new MyBatisPersistenceManager(dataSource);
        MetadataCacheImpl cache = new MetadataCacheImpl();
        cache.setPersistenceManager(m_persistenceManager);
        // Loaded now, so the later wiring (sync linker, tag and task managers, composite views)
        // sees the dictionary data.
        cache.refresh();
        m_metadataCache = cache;
        m_engineAuthPersistenceLogic = new EngineAuthPersistenceLogic();
        m_engineAuthPersistenceLogic.setPersistenceManager(m_persistenceManager);
    }

    private void startEngineManager()
    {
        // Engine logic calls run through this executor, whose boundary delegate is given the
        // shared persistence manager.
        MyBatisEngineLogicBoundaryDelegate boundary = new MyBatisEngineLogicBoundaryDelegate();
        boundary.setPersistenceManager(m_persistenceManager);
        TransactionAwareEngineLogicExecutorImpl executor = new TransactionAwareEngineLogicExecutorImpl();
        executor.setEngineLogicBoundaryDelegate(boundary);
        m_engineManager = new EngineManagerImpl();
        m_engineManager.setPersistenceManager(m_persistenceManager);
        m_engineManager.setMetadataCache(m_metadataCache);
        m_engineManager.setEngineAuthPersistenceLogic(m_engineAuthPersistenceLogic);
        m_engineManager.setEngineLogicExecutor(executor);
        // Default 10 when engine.logicFetchTimeoutSeconds is absent or blank; a non-numeric value
        // fails start.
        m_engineManager.setLogicFetchTimeoutSeconds(getInt("engine.logicFetchTimeoutSeconds", 10));
        // Every system.* key with the prefix removed: system.foo=1 arrives as foo=1.
        m_engineManager.setSystemProperties(prefixed("system."));
        // Initialised before any logic or handler is added to it; start only starts it once all
        // areas are wired.
        m_engineManager.init();
        // Null properties: the services are registered without extra service properties.
        registerService(PersistenceManager.class, m_persistenceManager, null);
        registerService(MetadataCache.class, m_metadataCache, null);
        registerService(EngineManager.class, m_engineManager, null);
    }

    /** Binds the user registry under "UserRegistry" in the naming stand-in. */
    private void bindNaming() throws Exception
    {
        // Set before the registry is constructed; without userRegistry.file the users file under
        // src/main/resources is used.
        System.setProperty(FileUserRegistry.FILE_PROPERTY, get("userRegistry.file", "src/main/resources/hub-users.properties"));
        m_userRegistry = new FileUserRegistry();
        // This same registry checks the user and password of every MPINet frame in authenticate.
        bind("UserRegistry", m_userRegistry);
    }

    /** The native logic, which serves every interaction that has no Java logic. */
    private void wireCore()
    {
        registerLogic(new IxnNativeLogic(), IxnType.NATIVE);
    }

    // =========================================================================
    //  AREAS (one method each)
    // =========================================================================

    /** The member, history and relationship services the history and relationship areas share, made once. */
    private RelationshipServiceImpl relService()
    {
        // Built on the first call, from wireHistory or wireRelationships, so both areas get the
        // same member, history and relationship service instances whichever runs first.
        if (m_relService == null)
        {
            // The history service takes the member service and the relationship service takes the
            // history service, hence this construction order.
            m_memService = persistent(new MemberServiceImpl());
            m_memService.setMetadataCache(m_metadataCache);
            m_historyService = persistent(new HistoryServiceImpl());
            m_historyService.setMetadataCache(m_metadataCache);
            m_historyService.setMemService(m_memService);
            m_relService = persistent(new RelationshipServiceImpl());
            m_relService.setHistoryService(m_historyService);
        }
        return m_relService;
    }

    /** History logics (MEMGETHIST, AUDSEARCHHIST, RELGETHIST, MEMUNDO, MEMUNPUT). */
    protected void wireHistory()
    {
        // relService() also fills m_historyService and m_memService, so it has to be called before
        // those fields are read.
        RelationshipServiceImpl relService = relService();
        HistoryServiceImpl historyService = m_historyService;
        MemberServiceImpl memService = m_memService;
        IxnMemGetHistLogic memGetHist = new IxnMemGetHistLogic();
        IxnAudSearchHistLogic audSearchHist = new IxnAudSearchHistLogic();
        // Parallel arrays: logics[i] is registered under types[i], so both must keep the same
        // length and order.
        IxnHistoryBaseLogic[] logics = { memGetHist, audSearchHist, new IxnRelGetHistLogic() };
        IxnType[] types = { IxnType.MEMGETHIST, IxnType.AUDSEARCHHIST, IxnType.RELGETHIST };
        for (int i = 0; i < logics.length; i++)
        {
            // persistent returns its argument, so the setters in this loop act on that same logic.
            persistent(logics[i]).setHistoryService(historyService);
            logics[i].setMemService(memService);
            logics[i].setRelService(relService);
            registerLogic(logics[i], types[i]);
        }
        // The undo logic gets the very MEMGETHIST and AUDSEARCHHIST instances registered above,
        // not new copies.
        UndoMemberServiceLogicImpl undoLogic = persistent(new UndoMemberServiceLogicImpl());
        undoLogic.setIxnMemGetHistLogic(memGetHist);
        undoLogic.setIxnAudSearchHistLogic(audSearchHist);
        UndoMemberService undoService = persistent(new UndoMemberService());
        undoService.setHistoryService(historyService);
        undoService.setUndoMemberServiceLogic(undoLogic);
        IxnMemUndoLogic memUndo = persistent(new IxnMemUndoLogic());
        memUndo.setUndoService(undoService);
        registerLogic(memUndo, IxnType.MEMUNDO);
        // MEMUNDO and MEMUNPUT share one undo service.
        IxnMemUnPutLogic memUnPut = persistent(new IxnMemUnPutLogic());
        memUnPut.setUndoService(undoService);
        registerLogic(memUnPut, IxnType.MEMUNPUT);
    }

    /** User and group information logics. */
    protected void wireUsers()
    {
        IxnUsrGetInfoLogic usrGetInfo = persistent(new IxnUsrGetInfoLogic());
        // Default false; Boolean.parseBoolean gives true only for "true" in any letter case.
        usrGetInfo.setUpdateLogin(getBoolean("usrGetInfo.updateLogin", false));
        registerLogic(usrGetInfo, IxnType.USRGETINFO);
        registerLogic(persistent(new IxnGrpGetInfoLogic()), IxnType.GRPGETINFO);
    }

    /** Relationship logics and the relationship linker. */
    protected void wireRelationships()
    {
        RelationshipServiceImpl relService = relService();
        IxnRelDeleteLogic relDelete = persistent(new IxnRelDeleteLogic());
        IxnRelPutLogic relPut = persistent(new IxnRelPutLogic());
        IxnRelMoveLogic relMove = persistent(new IxnRelMoveLogic());
        // RELMOVE is given the same RELDELETE and RELPUT instances that are registered below.
        relMove.setDelegateRelDelete(relDelete);
        relMove.setDelegateRelPut(relPut);
        // Parallel arrays again: each logic gets the shared relationship service and the IxnType
        // at its position.
        IxnRelBaseLogic[] relLogics = { persistent(new IxnRelGetLogic()), relPut, relDelete, relMove,
            persistent(new IxnRelSearchLogic()), persistent(new IxnRelSearchCountLogic()),
            persistent(new IxnRelPathToRootLogic()), persistent(new IxnRelTskDeleteLogic()),
            persistent(new IxnRelTskResolveLogic()) };
        IxnType[] relTypes = { IxnType.RELGET, IxnType.RELPUT, IxnType.RELDELETE, IxnType.RELMOVE, IxnType.RELSEARCH,
            IxnType.RELSEARCHCOUNT, IxnType.RELPATHTOROOT, IxnType.RELTSKDELETE, IxnType.RELTSKRESOLVE };
        for (int i = 0; i < relLogics.length; i++)
        {
            relLogics[i].setRelService(relService);
            registerLogic(relLogics[i], relTypes[i]);
        }
        registerLogic(persistent(new IxnRelTskGetLogic()), IxnType.RELTSKGET);
        registerLogic(persistent(new IxnRelTskSearchLogic()), IxnType.RELTSKSEARCH);
        // the linker, run by the relationship work manager (queue) and by the native engine (sync)
        RelLinker relLinker = persistent(new RelLinker());
        // One linker instance backs both the linker logic kept for the queue wiring and the
        // synchronous linker.
        relLinker.setRelService(relService);
        RelLinkerLogicImpl relLinkerLogic = new RelLinkerLogicImpl();
        relLinkerLogic.setRelLinker(relLinker);
        m_relLinkerLogic = relLinkerLogic;
        // The same post-callback instance goes to the sync linker and, through
        // getPostCallbackLogic, to any caller of that getter.
        m_postCallbackLogic = new PostCallbackLogicImpl();
        SyncRelLinkerLogicImpl syncLogic = new SyncRelLinkerLogicImpl();
        syncLogic.setRelLinker(relLinker);
        SyncRelLinker syncRelLinker = new SyncRelLinker();
        syncRelLinker.setMetadataCache(m_metadataCache);
        syncRelLinker.setRelLinkerLogic(syncLogic);
        // Defaults of 3 for relLinker.retryCount and 1000 for relLinker.retryInterval when those
        // keys are absent or blank.
        syncRelLinker.setRetryCount(getInt("relLinker.retryCount", 3));
        syncRelLinker.setRetryInterval(getInt("relLinker.retryInterval", 1000));
        syncRelLinker.setPostCallbackLogic(m_postCallbackLogic);
        // Initialised last, after all its collaborators are set.
        syncRelLinker.init();
    }

    /** The relationship linker logic and post callback, for the relationship work manager. */
    protected RelLinkerLogic getRelLinkerLogic() { return m_relLinkerLogic; }
    protected PostCallbackLogic getPostCallbackLogic() { return m_postCallbackLogic; }

    /**
     * Tag logics, and the tag manager when tagManager.enabled: its bean settings are the tagManager.* keys
     * (chunkSize, threadCount, managerSleepTime, daemonSleepTime, syncSleepTime, multiEngine, workManagerName ...),
     * tagManager.maxRelatedMembers goes to its tag engine.
     */
    protected void wireTags() throws Exception
    {
        TagServiceImpl tagService = persistent(new TagServiceImpl());
        // Parallel arrays; every tag logic gets the persistence manager and the one shared tag
        // service.
        IxnTagBaseLogic[] tagLogics = { new IxnTagPutLogic(), new IxnTagGetLogic(), new IxnTagDeleteLogic(), new IxnTagResetLogic() };
        IxnType[] tagTypes = { IxnType.TAGPUT, IxnType.TAGGET, IxnType.TAGDELETE, IxnType.TAGRESET };
        for (int i = 0; i < tagLogics.length; i++)
        {
            persistent(tagLogics[i]).setTagService(tagService);
            registerLogic(tagLogics[i], tagTypes[i]);
        }
        // The tag logics are registered in any case; only the background manager depends on
        // tagManager.enabled.
        if (!isEnabled("tagManager"))
        {
            return;
        }
        Properties settings = prefixed("tagManager.");
        TagEngine tagEngine = new TagEngine();
        tagEngine.setRuleEngine(new RuleEngine());
        tagEngine.setTagService(tagService);
        // Default -1 when the key is absent; a non-numeric value throws NumberFormatException and
        // fails start.
        tagEngine.setMaxRelatedMembers(Integer.parseInt(settings.getProperty("maxRelatedMembers", "-1")));
        final TagDaemonLogicImpl daemonLogic = persistent(new TagDaemonLogicImpl());
        daemonLogic.setTagEngine(tagEngine);
        daemonLogic.setTagService(tagService);
        // each call runs in a transaction of its own, which holds the TagMon table and row locks it takes
        TagDaemonLogic txLogic = inSession(TagDaemonLogic.class, daemonLogic);
        TagManager tagManager = new TagManager(m_bundleContext);
        // Copies the tagManager.* values onto the manager's bean properties; the raw cast is there
        // because Properties is typed as a Map of Object to Object.
        BeanUtils.populate(tagManager, (Map) settings);
        tagManager.setTagDaemonLogic(txLogic);
        tagManager.setEngineManager(m_engineManager);
        tagManager.setMetadataCache(m_metadataCache);
        // Read after populate, so a tagManager.workManagerName setting, when present, decides the
        // bound name.
        bindWorkManager(tagManager.getWorkManagerName());
        m_metadataCache.addUpdateListener(tagManager, null);
        m_engineManager.addScheduledRunnableManager(tagManager, null);
        // Registered as metadata listener and scheduled manager before init; addComponent makes
        // stop shut it down.
        addComponent(tagManager).init();
    }

    /**
     * Task logics and, when taskManager.enabled, the task manager (taskManager.pollInterval s) with the
     * expired-task logic (taskManager.expTask.*) and the FBB re-bucketing logic (taskManager.fbbReBkt.*).
     */
    protected void wireTasks() throws Exception
    {
        registerLogic(persistent(new IxnTskSearchLogic()), IxnType.TSKSEARCH);
        registerLogic(persistent(new IxnTskSearchCountLogic()), IxnType.TSKSEARCHCOUNT);
        registerLogic(persistent(new IxnTskPutByCriteriaLogic()), IxnType.TSKPUTBYCRITERIA);
        // The task logics are always registered; the manager only when taskManager.enabled is
        // true.
        if (!isEnabled("taskManager"))
        {
            return;
        }
        ExpTaskEventLogicImpl expTask = new ExpTaskEventLogicImpl();
        expTask.setEnabled(getBoolean("taskManager.expTask.enabled", false));
        expTask.setInvokeInterval(getInt("taskManager.expTask.invokeInterval", 3600));
        // Defaults: expired-task handling off, run every 3600, status 0 when the keys are unset.
        expTask.setExpTskStat(getInt("taskManager.expTask.expTskStat", 0));
        FBBReBktTaskEventLogicImpl fbbReBkt = new FBBReBktTaskEventLogicImpl();
        fbbReBkt.setFBBReBktLogic(persistent(new FBBReBktLogicImpl()));
        fbbReBkt.setEnabled(getBoolean("taskManager.fbbReBkt.enabled", false));
        fbbReBkt.setInvokeInterval(getInt("taskManager.fbbReBkt.invokeInterval", 3600));
        // Parsed as a long; default 0 when taskManager.fbbReBkt.lastMaudRecno is unset, and a
        // non-numeric value fails start.
        fbbReBkt.setLastMaudRecno(Long.parseLong(get("taskManager.fbbReBkt.lastMaudRecno", "0")));
        TaskManager taskManager = new TaskManager(m_bundleContext);
        taskManager.setEngineManager(m_engineManager);
        taskManager.setMetadataCache(m_metadataCache);
        taskManager.setThreadCount(getInt("taskManager.threadCount", 1));
        taskManager.setPollInterval(getInt("taskManager.pollInterval", 60));
        // Both event logics are handed over even when switched off; each carries its own enabled
        // flag.
        taskManager.setTaskEventLogics(Arrays.<TaskEventLogic>asList(expTask, fbbReBkt));
        // The name given to the manager and the one bound under osgi:service/wm are the same
        // literal.
        taskManager.setWorkManagerName("TaskManager");
        bindWorkManager("TaskManager");
        m_engineManager.addScheduledRunnableManager(taskManager, null);
        addComponent(taskManager).init();
    }

    /** Queue managers with their work managers (entity, relationship, events), event handlers and JMS broker. */
    protected void wireQueues() throws Exception
    {
        // Called after wireRelationships, so getRelLinkerLogic and getPostCallbackLogic already
        // hold values when the queue wiring runs with this server.
        new QueueWiring(this).wire();
    }

    /** Job manager and its MBean. */
    protected void wireJobs() throws Exception
    {
        // Job directories default to stubs and target/jobs when job.madRootDir and job.madWorkDir
        // are unset.
        JobManagerImpl jobManager = new JobManagerImpl(m_engineManager, get("job.madRootDir", "stubs"),
            get("job.madWorkDir", "target/jobs"));
        jobManager.setPrepareThreshold(getInt("job.prepareThreshold", 0));
        // Registered under the job root object name; stop unregisters it.
        registerMBean(new JobManagerJMXAdapter(jobManager), ObjectNameHelper.getJobRoot());
    }

    /**
     * Composite-view service handlers: first NativeCvwHandler (the native engine applies its views to the
     * reply, which is then decoded again), then CvwHandler (views of type H, applied in Java) with the view
     * functions bound by cvwHandler.function.&lt;code&gt; and cvwHandler.viewname.&lt;view&gt;[.&lt;attrcode&gt;]
     * (value: an IMemAttrRowView class). Recording is set on the MPINet MBean (startMpiNet).
     */
    protected void wireInterceptorAndViews() throws Exception
    {
        // Lower executionOrder runs first: native views at 100 by default, then the Java view
        // handler at 200.
        registerServiceHandler(new NativeCvwHandler(), getInt("cvwHandler.native.executionOrder", 100));
        CvwHandler cvwHandler = new CvwHandler(m_bundleContext);
        cvwHandler.setMetadataCache(m_metadataCache);
        // Initialised before it becomes a metadata listener and a service handler; addComponent
        // makes stop shut it down.
        addComponent(cvwHandler).init();
        m_metadataCache.addUpdateListener(cvwHandler, null);
        registerServiceHandler(cvwHandler, getInt("cvwHandler.executionOrder", 200));
        // Two key families, cvwHandler.function.<code> and
        // cvwHandler.viewname.<view>[.<attrcode>], each valued with a class name.
        for (String kind : new String[] { "function", "viewname" })
        {
            Properties views = prefixed("cvwHandler." + kind + ".");
            for (String key : views.stringPropertyNames())
            {
                // Splits at the first dot only: key v1.a1 gives name v1 and attrcode a1, key
                // v1.a.b gives attrcode a.b, and a key with no dot gets a null attrcode.
                String[] name = key.split("\\.", 2);
                Map<String, String> props = new HashMap<String, String>();
                props.put(kind, name[0]);
                props.put("attrcode", name.length > 1 ? name[1] : null);
                // Instantiated through the no-arg constructor; an unknown class or one that is not
                // an IMemAttrRowView fails start with the reflective exception or a
                // ClassCastException.
                cvwHandler.addIMemAttrRowView((IMemAttrRowView) Class.forName(views.getProperty(key)).newInstance(), props);
            }
        }
        // binds the views of the composite views in the dictionary
        cvwHandler.metadataCacheUpdated();
    }

    // =========================================================================
    //  HELPERS FOR THE AREAS
    // =========================================================================

    /** Registers a logic with the engine manager under the given interaction type. */
    protected void registerLogic(EngineLogic logic, IxnType type)
    {
        // The logic is added with a single ixnType property holding the IxnType's string form.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("ixnType", type.toString());
        m_engineManager.addEngineLogic(logic, props);
    }

    /** Registers a service handler with the engine manager; handlers run in ascending executionOrder. */
    protected void registerServiceHandler(ServiceHandler handler, int executionOrder)
    {
        Map<String, Object> props = new HashMap<String, Object>();
        // Stored as an Integer, not a string.
        props.put("executionOrder", executionOrder);
        m_engineManager.addServiceHandler(handler, props);
    }

    /** Sets the persistence manager of a logic and returns it. */
    protected <T extends BaseLogic> T persistent(T logic)
    {
        // Returns the same instance, so it can wrap a new object inline while wiring.
        logic.setPersistenceManager(m_persistenceManager);
        return logic;
    }

    /** The service running each call in a session of its own, committed after the call (rolled back on failure). */
    protected <T> T inSession(Class<T> type, final T service)
    {
        // Dynamic proxy over the interface only: each call opens a session, invokes the real
        // service and commits; when the service throws, the session is rolled back and the
        // service's own exception is rethrown unwrapped.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            SqlSession session = m_persistenceManager.openSession();
            try
            {
                Object result = method.invoke(service, args);
                // commit(true) and rollback(true) force the commit or rollback even when MyBatis
                // records no pending changes.
                session.commit(true);
                return result;
            }
            catch (InvocationTargetException e)
            {
                session.rollback(true);
                throw e.getCause();
            }
            finally
            {
                // The session is always closed through the persistence manager, after commit or
                // rollback.
                m_persistenceManager.closeSession();
            }
        }));
    }

    /** Registers an OSGi service in the framework's bundle context. */
    protected <S> void registerService(Class<S> type, S service, Hashtable<String, Object> props)
    {
        // The registration is kept so stop can unregister it.
        m_registrations.add(m_bundleContext.registerService(type, service, props));
    }

    /** Keeps a component to shut down on stop (after the listener, before the engine manager). */
    protected <T extends Lifecycle> T addComponent(T component)
    {
        m_components.add(component);
        return component;
    }

    /** Binds a work manager under osgi:service/wm/&lt;name&gt; (once per name). */
    protected void bindWorkManager(String name) throws NamingException
    {
        // A second call with a name already bound does nothing, so managers that share a work
        // manager name share one binding.
        String jndiName = "osgi:service/wm/" + name;
        if (!m_jndiNames.contains(jndiName))
        {
            bind(jndiName, new ThreadWorkManager(name));
        }
    }

    /** Binds an object in the naming stand-in; it is unbound on stop. */
    protected void bind(String name, Object value) throws NamingException
    {
        // rebind replaces an existing binding under the name instead of failing.
        new InitialContext().rebind(name, value);
        m_jndiNames.add(name);
    }

    /** Registers an MBean; it is unregistered on stop. */
    protected void registerMBean(Object mbean, String name) throws Exception
    {
        MBeanRegistrar.registerMBean(mbean, name);
        m_mbeans.add(name);
    }

    protected BundleContext getBundleContext() { return m_bundleContext; }
    protected PersistenceManager<SqlSessionFactory, SqlSession> getPersistenceManager() { return m_persistenceManager; }
    protected MetadataCache getMetadataCache() { return m_metadataCache; }
    protected EngineManagerImpl getEngineManager() { return m_engineManager; }

    /** A configuration value, or the default. */
    protected String get(String key, String def)
    {
        // Values are trimmed and a blank value counts as missing: " 5 " yields "5", while "  "
        // yields the default.
        String value = m_config.getProperty(key);
        return value == null || value.trim().length() == 0 ? def : value.trim();
    }

    protected int getInt(String key, int def)
    {
        // A non-numeric value throws NumberFormatException, which makes start fail.
        return Integer.parseInt(get(key, String.valueOf(def)));
    }

    protected boolean getBoolean(String key, boolean def)
    {
        // Only "true" in any letter case gives true; "yes" or "1" give false.
        return Boolean.parseBoolean(get(key, String.valueOf(def)));
    }

    /** Whether the manager &lt;name&gt; is switched on (&lt;name&gt;.enabled, default off). */
    protected boolean isEnabled(String name)
    {
        return getBoolean(name + ".enabled", false);
    }

    /** The configuration keys under the prefix, without it (e.g. a manager's bean properties). */
    protected Properties prefixed(String prefix)
    {
        Properties props = new Properties();
        // Example: prefix tagManager. turns tagManager.chunkSize= 50 into chunkSize=50; values are
        // trimmed but, unlike get, blank ones are kept.
        for (String key : m_config.stringPropertyNames())
        {
            if (key.startsWith(prefix))
            {
                props.setProperty(key.substring(prefix.length()), m_config.getProperty(key).trim());
            }
        }
        return props;
    }

    // =========================================================================
    //  JMX AND MPINET
    // =========================================================================

    /** Registers the MPINet MBean and opens the JMX connector (service:jmx:rmi:///jndi/rmi://host:port/jmxrmi). */
    private void startJmx() throws Exception
    {
        // Creates a new RMI registry in this JVM on jmx.port (default 9099); if the port is taken,
        // start fails.
        int port = getInt("jmx.port", 9099);
        m_rmiRegistry = LocateRegistry.createRegistry(port);
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + get("jmx.host", "localhost") + ":" + port + "/jmxrmi");
        // Connector over the platform MBean server with no environment settings.
        m_jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(url, null, ManagementFactory.getPlatformMBeanServer());
        m_jmxServer.start();
        log.info("JMX listening on " + url);
    }

    private void stopJmx()
    {
        if (m_jmxServer != null)
        {
            try
            {
                m_jmxServer.stop();
            }
            catch (IOException e)
            {
                log.warn("JMX connector not stopped", e);
            }
            m_jmxServer = null;
        }
        if (m_rmiRegistry != null)
        {
            try
            {
                // Unexported with force true, so the registry is removed even with calls in
                // progress and its port is freed.
                UnicastRemoteObject.unexportObject(m_rmiRegistry, true);
            }
            catch (IOException e)
            {
                log.warn("RMI registry not stopped", e);
            }
            m_rmiRegistry = null;
        }
    }

    /** Creates the MPINet logic and its MBean and listens on the MPINet port, a thread per connection. */
    private void startMpiNet() throws Exception
    {
        // All MPINet settings are applied before init.
        m_mpiNet = new MPINetProtocolLogicImpl();
        m_mpiNet.setEngineManager(m_engineManager);
        m_mpiNet.setContextPoolSize(getInt("mpinet.contextPoolSize", 8));
        // interaction recording (LogIxn, also over JMX): the record file and the types recorded (none listed: all)
        m_mpiNet.setLogFileName(get("mpinet.logFileName", "target/ixn.log"));
        m_mpiNet.setLogIxnTypes(get("mpinet.logIxnTypes", ""));
        m_mpiNet.setLogIxn(getBoolean("mpinet.logIxn", false));
        m_mpiNet.init();
        // Wrapped as a StandardMBean typed by MpiNetMBean, so only that interface's operations are
        // visible over JMX.
        registerMBean(new StandardMBean(m_mpiNet, MpiNetMBean.class), ObjectNameHelper.getMpiNetRoot());
        // Default port 5150; 0 binds a port the system chooses, which getMpiNetPort reports.
        m_serverSocket = new ServerSocket(getInt("mpinet.port", 5150));
        log.info("MPINet listening on port " + m_serverSocket.getLocalPort());
        // The accept loop runs on its own thread so start can return.
        m_acceptor = new Thread("MPINet-listener")
        {
            @Override
            public void run()
            {
                accept();
            }
        };
        m_acceptor.start();
    }

    private void accept()
    {
        // Counts accepted connections to name their threads MPINet-1, MPINet-2 and so on.
        int count = 0;
        // Ends when stopMpiNet closes the server socket; the blocked accept then throws, and the
        // closed check keeps that out of the error log.
        while (!m_serverSocket.isClosed())
        {
            try
            {
                final Socket socket = m_serverSocket.accept();
                // Tracked before the thread starts, so stopMpiNet can close it even before serving
                // begins.
                m_connections.add(socket);
                Thread thread = new Thread("MPINet-" + (++count))
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            serve(socket);
                        }
                        catch (EOFException e)
                        {
                            // EOF is the normal end when the client disconnects between frames.
                            log.debug("Connection closed by " + socket.getRemoteSocketAddress());
                        }
                        catch (IOException e)
                        {
                            // An IOException on an already-closed socket comes from stop closing
                            // it, so it is not logged.
                            if (!socket.isClosed())
                            {
                                log.warn("Connection " + socket.getRemoteSocketAddress() + ": " + e);
                            }
                        }
                        finally
                        {
                            // Always removed from the set and closed, whatever ended serving.
                            m_connections.remove(socket);
                            close(socket);
                        }
                    }
                };
                // Daemon threads do not keep the JVM alive once the other threads have finished.
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                if (!m_serverSocket.isClosed())
                {
                    log.error("MPINet accept failed", e);
                }
            }
        }
    }

    /**
     * Serves one connection: the protocol line, then for BINARY the DDL and one frame after another.
     * A frame is run only when its user and password check out against the user registry.
     */
    private void serve(Socket socket) throws IOException
    {
        // One control table per connection, shared by protocol handling, authentication and every
        // frame; request_id is the client address.
        Hashtable<String, Object> control = new Hashtable<String, Object>();
        control.put("request_id", String.valueOf(socket.getRemoteSocketAddress()));
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        // The protocol line is read and answered once per connection; only an answered BINARY
        // protocol goes on to the frame loop.
        String protocol = m_mpiNet.parseProtocol(control, in, out);
        boolean answered = m_mpiNet.handleProtocol(control, in, out, protocol);
        out.flush();
        if (!answered || !"BINARY".equals(protocol))
        {
            return;
        }
        // Left only when handleBinary returns false or an exception ends it, such as EOFException
        // from readInt when the client closes.
        while (true)
        {
            // Each frame starts with three big-endian ints: size, message number and version.
            int size = in.readInt();
            int msgNo = in.readInt();
            int version = in.readInt();
            // A probe has version 0 and fixed values in the size and number fields; it has no body
            // and is passed on without authentication.
            boolean probe = version == 0 && size == 0x4953434f && msgNo == 0x4e4e4543; // "ISCONNEC"
            // The header is written back into bytes so the frame handed on starts with the full
            // header.
            ByteArrayOutputStream header = new ByteArrayOutputStream(Msg.HEADER_SIZE);
            DataOutputStream headerOut = new DataOutputStream(header);
            headerOut.writeInt(size);
            headerOut.writeInt(msgNo);
            headerOut.writeInt(version);
            byte[] frame = header.toByteArray();
            if (!probe)
            {
                // A negative size cannot be a length; the IOException ends the connection.
                if (size < 0)
                {
                    throw new IOException("Invalid message size " + size);
                }
                // Frames that are not probes are completed by readMessage from the header bytes
                // and size before anything parses them.
                frame = MPINetProtocolLogicImpl.readMessage(in, frame, size);
            }
            DataInputStream frameIn = new DataInputStream(new ByteArrayInputStream(frame));
            // authenticate reads the frame stream; reset rewinds the ByteArrayInputStream to its
            // start (its mark defaults to 0), so handleBinary reads the whole frame again.
            if (probe || authenticate(control, frameIn, out))
            {
                frameIn.reset();
                // handleBinary returning false ends the connection.
                if (!m_mpiNet.handleBinary(control, frameIn, out))
                {
                    return;
                }
            }
            // Flushed after every frame, including a refused one whose EPERM reply authenticate
            // has written.
            out.flush();
        }
    }

    /**
     * Checks the frame's user and password against the user registry and fills requester_name and
     * user_role (the user's groups); otherwise writes an EPERM reply and returns false.
     */
    @SuppressWarnings("unchecked")
    private boolean authenticate(Hashtable<String, Object> control, DataInputStream frameIn, DataOutputStream out)
        throws IOException
    {
        Msg request = new Msg();
        // Decodes the whole frame only to read the login, password and interaction type.
        request.recv(frameIn);
        Object login = null;
        String error;
        try
        {
            login = request.get(Msg.USR_LOGIN);
            // checkPassword's result is the user name stored as requester_name; any exception
            // (unknown user, wrong password, missing field) counts as a refusal, and a missing
            // login becomes the string "null".
            String user = m_userRegistry.checkPassword(String.valueOf(login).trim(), (String) request.get("usrPass"));
            List<String> groups = m_userRegistry.getGroupsForUser(user);
            control.put("requester_name", user);
            // The groups are stored as user_role in a String array.
            control.put("user_role", groups.toArray(new String[groups.size()]));
            return true;
        }
        catch (Exception e)
        {
            error = e.getMessage();
        }
        log.warn("Interaction refused for '" + control.get("request_id") + "': " + error);
        // Removes the identity that an earlier accepted frame on this connection left in the
        // shared control table.
        control.remove("requester_name");
        control.remove("user_role");
        Msg reply = new Msg();
        // The reply echoes the request's interaction type with EPERM and the exception message as
        // error text.
        reply.put(Msg.IXN_TYPE, request.get(Msg.IXN_TYPE));
        reply.put(Msg.RET_CODE, ErrCode.EPERM.toInt());
        reply.put(Msg.ERR_TEXT, error);
        reply.send(out);
        return false;
    }

    private void stopMpiNet()
    {
        if (m_serverSocket != null)
        {
            // Closing the server socket ends the accept loop; closing each client socket makes its
            // blocked read fail so its thread exits.
            close(m_serverSocket);
            for (Socket socket : m_connections)
            {
                close(socket);
            }
            try
            {
                // Waits at most 5 seconds; on interrupt the interrupt flag is restored and stop
                // carries on.
                m_acceptor.join(5000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            log.info("MPINet listener on port " + m_serverSocket.getLocalPort() + " closed");
            m_serverSocket = null;
        }
    }

    /**
     * Close failures are only logged at debug level; used for the server socket and the client
     * sockets.
     */
    private static void close(java.io.Closeable closeable)
    {
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            log.debug("close: " + e);
        }
    }

    private void unbindNaming()
    {
        for (String name : m_jndiNames)
        {
            try
            {
                // Each name is unbound on its own, so one failure does not leave the rest bound.
                new InitialContext().unbind(name);
            }
            catch (NamingException e)
            {
                log.debug("Unbind " + name + ": " + e);
            }
        }
        m_jndiNames.clear();
    }
}
