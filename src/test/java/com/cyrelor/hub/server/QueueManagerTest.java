package com.cyrelor.hub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrelor.hub.event.message.EvtMsg;
import com.cyrelor.hub.event.work.manager.EvtWrkMgr;
import com.cyrelor.hub.event.work.manager.IEntEvtStager;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.queue.logic.QueueMgrServiceLogic;
import com.cyrelor.hub.queue.logic.QueueMgrServiceLogicImpl;
import com.cyrelor.hub.queue.manager.QueueManager;
import com.cyrelor.hub.queue.work.manager.WrkMgr;
import com.cyrelor.hub.queue.work.manager.WrkMgrBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import madison.mpi.EntOque;
import madison.mpi.EntQueRow;

import org.apache.commons.beanutils.BeanUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The queue managers of the started server on the entity queues of type "id": input rows run through the
 * entity work manager (the relationship work manager's in RelationshipTest), output rows through the event work
 * manager, events go to JMS.
 */
public class QueueManagerTest
{
    private static HubTestServer hub;

    @BeforeAll
    static void start() throws Exception
    {
        Properties config = new Properties();
        config.setProperty("queueManager.enabled", "true");
        config.setProperty("jms.broker.url", "tcp://127.0.0.1:0");
        config.setProperty("entWrkMgr.enabledFlag", "false");
        config.setProperty("evtWrkMgr.enableEntityEventStaging", "true");
        config.setProperty("evtWrkMgr.stagingWaitSeconds", "1");
        for (String queue : new String[] { "input", "output" })
        {
            config.setProperty("queueManager." + queue + ".pollSeconds", "0.2");
            config.setProperty("queueManager." + queue + ".purgeSeconds", "0.1");
            config.setProperty("queueManager." + queue + ".errorRetryWaitSeconds", "0");
        }
        hub = HubTestServer.start(config, "INSERT INTO mpi_evtdest (evtdestno, evtdestname, pubname, pubargs) VALUES "
            + "(1, 'hubEvents', 'JMS', 'cfJNDI=jms/hubCF^qJNDI=jms/hubEvents'), "
            + "(2, 'hubEvents2', 'JMS2', 'cfJNDI=jms/hubCF^qJNDI=jms/hubEvents2')",
            "INSERT INTO mpi_evtlist (evttypeno, enttypeno, evtdestno, hasrelationship, reltypes, msgformat) VALUES "
            + "(1011, 1, 1, 'Y', '0', 'XML'), (1011, 1, 2, 'Y', '0', 'XML')");
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (hub != null)
        {
            hub.stop();
        }
    }

    /**
     * Without the native engine the entity work manager fails on an input row and the event work manager (events
     * configured) on an output row: each row is retried, then goes to "error".
     */
    @Test
    public void failingRowsAreRetriedThenMovedToErrorOwner() throws Exception
    {
        wrkMgr("entWrkMgr").setEnabledFlag(true);
        hub.sql("INSERT INTO mpi_entique_id (memrecno, audrecno, entrecno, srcrecno, enttypeno, usrrecno, wrkcode, wrkowner) VALUES "
            + "(21, 1, 21, 1, 1, 1, 'MEMCRE', 'new')",
            "INSERT INTO mpi_entoque_id (memrecno, audrecno, entrecno, srcrecno, enttypeno, usrrecno, wrkcode, wrkowner) VALUES "
            + "(31, 1, 31, 1, 1, 1, 'RELCRE', 'new')");
        assertEquals("error", hub.await("SELECT wrkowner FROM mpi_entique_id WHERE memrecno = 21", "error"));
        wrkMgr("entWrkMgr").setEnabledFlag(false);
        assertEquals("error", hub.await("SELECT wrkowner FROM mpi_entoque_id WHERE memrecno = 31", "error"));
    }

    /** An event message goes through both JMS handlers to the broker's queues and is logged in EvtXmsg. */
    @Test
    public void eventsArePublishedToJmsAndLogged() throws Exception
    {
        EvtWrkMgr evtWrkMgr = (EvtWrkMgr) wrkMgr("evtWrkMgr");
        MetadataCache cache = hub.server.getMetadataCache();
        EvtMsg msg = event(41, 5);
        long checksum = msg.createMessage();
        String xml = msg.getMessage();
        assertEquals(WrkMgr.RetCode.SUCCESS, evtWrkMgr.broadcastMsg(cache.getEvtDest(1), xml));
        assertEquals(WrkMgr.RetCode.SUCCESS, evtWrkMgr.broadcastMsg(cache.getEvtDest(2), xml));
        assertTrue(evtWrkMgr.logMsgSuccess("id", 1011, 1, checksum, (EntOque) msg.getEntQueRow()));
        for (String queue : new String[] { "jms/hubEvents", "jms/hubEvents2" })
        {
            assertEquals(Arrays.asList(xml), received(queue));
        }
        assertTrue(xml.contains("<MDSBroadcast>") && xml.contains("entRecno"), xml);
        assertEquals("41:1011:1:" + checksum, hub.await(
            "SELECT memrecno || ':' || evttypeno || ':' || evtdestno || ':' || checksum FROM mpi_evtxmsg_id", null));
    }

    /**
     * With staging on, an event for two entities is checked in, staged, published and checked out; while an
     * earlier worker holds one of its entities checked in for the destination, it waits the staging wait time and
     * is held back.
     */
    @Test
    public void stagedEventsWaitForEarlierWorkersOfTheirEntities() throws Exception
    {
        EvtWrkMgr evtWrkMgr = (EvtWrkMgr) wrkMgr("evtWrkMgr");
        MetadataCache cache = hub.server.getMetadataCache();
        String group = "";
        for (long entRecno : new long[] { 51, 52 })
        {
            EvtMsg msg = event(entRecno, 6);
            msg.setGroupingEnabled(true);
            msg.createMessage();
            group += msg.getMessage();
        }
        String xml = EvtMsg.getGroupMessage(group);
        IEntEvtStager stager = evtWrkMgr.getEntityEventStager();
        stager.setMetadataCache(cache);
        List<Map> entities = stager.getEntityEvtList(xml);
        assertEquals(2, entities.size());
        Map earlier = stager.checkIn(entities.subList(1, 2), 1, "earlier");
        long start = System.currentTimeMillis();
        assertEquals(WrkMgr.RetCode.SUCCESS, evtWrkMgr.broadcastMsg(cache.getEvtDest(1), xml));
        assertTrue(System.currentTimeMillis() - start >= 1000);
        stager.checkout(earlier);
        assertEquals(WrkMgr.RetCode.SUCCESS, evtWrkMgr.broadcastMsg(cache.getEvtDest(1), xml));
        Map later = stager.checkIn(entities, 1, "later");
        assertEquals(later, stager.stage(later, 0, "later"));
        stager.checkout(later);
        assertEquals(Arrays.asList(xml), received("jms/hubEvents"));
    }

    /**
     * A row the workers have handed to the output owner, while the purging thread still waits, keeps that owner
     * when its queue manager stops.
     */
    @Test
    public void finishedRowsKeepTheirNewOwnerWhenTheQueueManagerStops() throws Exception
    {
        Properties settings = hub.server.prefixed("queueManager.input.");
        settings.remove("wrkMgrs");
        settings.setProperty("inputWrkOwner", "held");
        settings.setProperty("queueWrkOwner", "heldq");
        settings.setProperty("outputWrkOwner", "done");
        settings.setProperty("purgeSeconds", "30");
        QueueManager queueManager = new QueueWiring.InputQueueManager(hub.server.getBundleContext());
        BeanUtils.populate(queueManager, (Map) settings);
        queueManager.setWrkMgrs(new ArrayList<WrkMgr>());
        queueManager.setQueueMgrServiceLogic(hub.server.inSession(QueueMgrServiceLogic.class,
            hub.server.persistent(new QueueMgrServiceLogicImpl())));
        queueManager.setEngineManager(hub.server.getEngineManager());
        queueManager.setMetadataCache(hub.server.getMetadataCache());
        queueManager.init();
        hub.sql("INSERT INTO mpi_entique_id (memrecno, audrecno, entrecno, srcrecno, enttypeno, usrrecno, wrkcode, wrkowner) VALUES "
            + "(61, 1, 61, 1, 1, 1, 'MEMCRE', 'held')");
        assertEquals("heldq", hub.await("SELECT wrkowner FROM mpi_entique_id WHERE memrecno = 61", "heldq"));
        Thread.sleep(1500); // the worker has handed the row on; the purging thread still waits its 30 s
        queueManager.shutdown();
        assertEquals(Arrays.asList("done"), hub.rows("SELECT wrkowner FROM mpi_entique_id WHERE memrecno = 61"));
    }

    /** The event message of type 1011 for a RELCRE output row of the entity (not yet created). */
    private static EvtMsg event(long entRecno, long audRecno) throws Exception
    {
        MetadataCache cache = hub.server.getMetadataCache();
        EntOque row = new EntOque(entRecno, entRecno);
        row.setAudRecno(audRecno);
        row.setUsrRecno(1);
        row.setWrkCode(EntQueRow.WRKCODE_REL_CREATE);
        EvtMsg msg = new EvtMsg("2026/12/17 12:00:00", entRecno, cache.getEvtLists(1, 1011).get(0), row, null, cache);
        msg.setTriggerEvtWrkCode(EntQueRow.WRKCODE_REL_CREATE);
        return msg;
    }

    /** The texts on the JMS queue: the first message waited for up to 5 s, then those that come within 1 s more. */
    private static List<String> received(String queue) throws Exception
    {
        List<String> texts = new ArrayList<String>();
        InitialContext jndi = new InitialContext();
        javax.jms.Connection con = ((ConnectionFactory) jndi.lookup("jms/hubCF")).createConnection();
        try
        {
            con.start();
            MessageConsumer consumer = con.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer((Queue) jndi.lookup(queue));
            for (TextMessage m = (TextMessage) consumer.receive(5000); m != null; m = (TextMessage) consumer.receive(1000))
            {
                texts.add(m.getText());
            }
        }
        finally
        {
            con.close();
        }
        return texts;
    }

    private static WrkMgrBase wrkMgr(String name) throws Exception
    {
        BundleContext bc = hub.server.getBundleContext();
        return (WrkMgrBase) bc.getService(bc.getServiceReferences(WrkMgr.class, "(name=" + name + ")").iterator().next());
    }
}
