package com.cyrelor.hub.server;

import com.cyrelor.hub.entity.work.manager.EntWrkMgr;
import com.cyrelor.hub.entity.work.manager.RelWrkMgr;
import com.cyrelor.hub.event.handler.IEventHandler;
import com.cyrelor.hub.event.work.manager.EntEvtStager;
import com.cyrelor.hub.event.work.manager.EvtWrkMgr;
import com.cyrelor.hub.event.work.manager.EvtWrkMgrServiceImpl;
import com.cyrelor.hub.queue.logic.QueueMgrServiceLogic;
import com.cyrelor.hub.queue.logic.QueueMgrServiceLogicImpl;
import com.cyrelor.hub.queue.manager.QueueManager;
import com.cyrelor.hub.queue.work.manager.WrkMgr;
import com.cyrelor.hub.queue.work.manager.WrkMgrBase;
import com.ibm.mdm.mds.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.NamingException;

import madison.mpi.EvtDest;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.BundleContext;

/**
 * The queue area of {@link HubServer#wireQueues()}, when queueManager.enabled: the embedded JMS broker
 * (jms.broker.*) with the connection factories and queues the event destinations name (pubArgs
 * cfJNDI=&lt;name&gt;^qJNDI=&lt;name&gt;) bound in the naming stand-in, and one queue manager per queue
 * (queueManager.input.*, queueManager.output.* are its bean settings) with the work managers its wrkMgrs
 * key lists (entWrkMgr, relWrkMgr, evtWrkMgr; &lt;name&gt;.* are their bean settings). The event work
 * manager gets the handlers eventHandler.&lt;handlerName&gt;=&lt;class&gt;, and an entity event stager when
 * evtWrkMgr.enableEntityEventStaging (evtWrkMgr.stagingWaitSeconds is its staging wait time).
 */
class QueueWiring
{
    private static final Log log = LogFactory.getLog(QueueWiring.class);

    private final HubServer m_server;

    private String m_brokerUrl;

    /** The JNDI names bound for the event destinations. */
    private final Set<String> m_bound = new HashSet<String>();

    QueueWiring(HubServer server)
    {
        m_server = server;
    }

    void wire() throws Exception
    {
        if (!m_server.isEnabled("queueManager"))
        {
            return;
        }
        if (m_server.isEnabled("jms.broker"))
        {
            startBroker();
        }
        // each call runs in a session of its own, so a queue claim holds the lock table's lock from the lock
        // through the select and the owner updates
        QueueMgrServiceLogic service = m_server.inSession(QueueMgrServiceLogic.class,
            m_server.persistent(new QueueMgrServiceLogicImpl()));
        for (String queue : new String[] { "input", "output" })
        {
            Properties settings = m_server.prefixed("queueManager." + queue + ".");
            if (!Boolean.parseBoolean(settings.getProperty("enabled")))
            {
                continue;
            }
            List<WrkMgr> wrkMgrs = new ArrayList<WrkMgr>();
            for (String name : settings.getProperty("wrkMgrs", "").split(","))
            {
                if (name.trim().length() > 0)
                {
                    wrkMgrs.add(newWrkMgr(name.trim()));
                }
            }
            settings.remove("wrkMgrs");
            QueueManager queueManager = "input".equals(queue) ? new InputQueueManager(m_server.getBundleContext())
                : new OutputQueueManager(m_server.getBundleContext());
            BeanUtils.populate(queueManager, (Map) settings);
            queueManager.setWrkMgrs(wrkMgrs);
            queueManager.setQueueMgrServiceLogic(service);
            queueManager.setEngineManager(m_server.getEngineManager());
            queueManager.setMetadataCache(m_server.getMetadataCache());
            m_server.bindWorkManager(queueManager.getWorkManagerName());
            m_server.addComponent(queueManager).init();
        }
    }

    /** The manager of the input queue (the name of its log, engine and threads). */
    public static class InputQueueManager extends QueueManager
    {
        public InputQueueManager(BundleContext bundleContext)
        {
            super(bundleContext, InputQueueManager.class);
        }
    }

    /** The manager of the output queue. */
    public static class OutputQueueManager extends QueueManager
    {
        public OutputQueueManager(BundleContext bundleContext)
        {
            super(bundleContext, OutputQueueManager.class);
        }
    }

    /** A work manager by name, with its &lt;name&gt;.* settings, started. */
    private WrkMgr newWrkMgr(String name) throws Exception
    {
        WrkMgrBase wrkMgr;
        if ("entWrkMgr".equals(name))
        {
            wrkMgr = new EntWrkMgr(m_server.getBundleContext());
        }
        else if ("relWrkMgr".equals(name))
        {
            RelWrkMgr relWrkMgr = new RelWrkMgr(m_server.getBundleContext());
            relWrkMgr.setRelLinkerLogic(m_server.getRelLinkerLogic());
            relWrkMgr.setPostCallbackLogic(m_server.getPostCallbackLogic());
            wrkMgr = relWrkMgr;
        }
        else if ("evtWrkMgr".equals(name))
        {
            EvtWrkMgr evtWrkMgr = new EvtWrkMgr(m_server.getBundleContext());
            evtWrkMgr.setEvtWrkMgrService(m_server.persistent(new EvtWrkMgrServiceImpl()));
            if (m_server.getBoolean("evtWrkMgr.enableEntityEventStaging", false))
            {
                evtWrkMgr.setEntityEventStager(new EntEvtStager());
            }
            wrkMgr = evtWrkMgr;
        }
        else
        {
            throw new IllegalArgumentException("unknown work manager " + name);
        }
        BeanUtils.populate(wrkMgr, (Map) m_server.prefixed(name + "."));
        wrkMgr.setMetadataCache(m_server.getMetadataCache());
        m_server.addComponent(wrkMgr).init();
        m_server.registerService(WrkMgr.class, wrkMgr, property("name", name));
        if (wrkMgr instanceof EvtWrkMgr)
        {
            for (Map.Entry<Object, Object> handler : m_server.prefixed("eventHandler.").entrySet())
            {
                IEventHandler h = (IEventHandler) Class.forName((String) handler.getValue()).newInstance();
                Hashtable<String, Object> props = property("handlerName", handler.getKey());
                ((EvtWrkMgr) wrkMgr).addIEventHandler(h, props);
                m_server.registerService(IEventHandler.class, h, props);
            }
            m_server.getMetadataCache().addUpdateListener((EvtWrkMgr) wrkMgr, null);
        }
        return wrkMgr;
    }

    private static Hashtable<String, Object> property(String key, Object value)
    {
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        props.put(key, value);
        return props;
    }

    /**
     * Starts the broker jms.broker.name (no persistence) with the connector jms.broker.url (tcp://host:port,
     * or vm:// for in-process clients only) and binds the JMS objects of the event destinations.
     */
    private void startBroker() throws Exception
    {
        final BrokerService broker = new BrokerService();
        String name = m_server.get("jms.broker.name", "hub");
        String url = m_server.get("jms.broker.url", "vm://" + name);
        broker.setBrokerName(name);
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        if (!url.startsWith("vm:"))
        {
            broker.addConnector(url);
        }
        broker.start();
        broker.waitUntilStarted();
        m_brokerUrl = url.startsWith("vm:") ? "vm://" + name + "?create=false"
            : broker.getTransportConnectors().get(0).getPublishableConnectString();
        log.info("JMS broker " + name + " started at " + m_brokerUrl);
        bindDestinations();
        m_server.getMetadataCache().addUpdateListener(this::bindDestinations, null);
        m_server.addComponent(new Lifecycle()
        {
            public void init() { }
            public void start() { }
            public void stop() { }
            public boolean isStarted() { return broker.isStarted(); }
            public void shutdown()
            {
                try
                {
                    broker.stop();
                    broker.waitUntilStopped();
                }
                catch (Exception e)
                {
                    log.warn("JMS broker not stopped", e);
                }
            }
        });
    }

    /**
     * Binds a connection factory of the broker under each cfJNDI name and a queue under each qJNDI name (the
     * queue's name is the part after the last '/') that the event destinations give and are not yet bound.
     */
    private void bindDestinations()
    {
        for (EvtDest dest : m_server.getMetadataCache().getAllEvtDests())
        {
            for (String arg : String.valueOf(dest.getPubArgs()).split("\\^"))
            {
                String[] kv = arg.split("=", 2);
                String jndiName = kv.length == 2 ? kv[1].trim() : "";
                try
                {
                    if (kv[0].trim().equals("cfJNDI") && m_bound.add(jndiName))
                    {
                        m_server.bind(jndiName, new ActiveMQConnectionFactory(m_brokerUrl));
                    }
                    else if (kv[0].trim().equals("qJNDI") && m_bound.add(jndiName))
                    {
                        m_server.bind(jndiName, new ActiveMQQueue(jndiName.substring(jndiName.lastIndexOf('/') + 1)));
                    }
                }
                catch (NamingException e)
                {
                    log.error("JMS object " + jndiName + " of event destination " + dest.getEvtDestName() + " not bound", e);
                }
            }
        }
    }
}
