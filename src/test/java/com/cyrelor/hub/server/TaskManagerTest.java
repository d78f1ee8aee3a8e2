/*
 * Starts a hub test server with the task manager polling every second and both task event logics
 * switched on, and gathers the task-manager logger's messages into a shared queue that the tests
 * count. The first test waits until the expired-task logic, invoked on every poll, has logged its
 * failed search at least three times, and checks that the FBB re-bucketing logic, whose interval
 * is 2592000 seconds (30 days), has logged its StrFreq retrieval exactly once. The second test
 * seeds string-frequency and member-bucket rows and calls FBBReBktLogicImpl directly, then shows
 * the task event stopping where a bucket hash is needed. One server, started in start and stopped
 * in stop, serves both tests.
 */
package com.cyrelor.hub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import madison.mpi.MemBktd;
import madison.mpi.StrFreq;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cyrelor.hub.engine.tskmgr.FBBReBktLogicImpl;
import com.cyrelor.hub.engine.tskmgr.FBBReBktTaskEventLogicImpl;

/**
 * The task manager started with both task event logics: the expired-task logic runs every poll (its
 * search reaches the native stand-in), the FBB re-bucketing logic (30-day interval) once; and the FBB
 * re-bucketing steps on string frequencies and member buckets.
 */
public class TaskManagerTest
{
    private static final Logger LOG = Logger.getLogger("com.cyrelor.hub.engine.tskmgr");
    /**
     * Concurrent queue because the server's polling threads add messages while the test thread
     * iterates over it in count.
     */
    private static final ConcurrentLinkedQueue<String> s_messages = new ConcurrentLinkedQueue<String>();
    private static Handler s_handler;
    private static HubTestServer s_server;

    @BeforeAll
    static void start() throws Exception
    {
        LOG.setLevel(Level.FINEST);
        // The handler returned here is kept so that stop can detach it from the logger before the
        // server goes down.
        s_handler = HubTestServer.collect(LOG, s_messages);
        Properties config = new Properties();
        config.setProperty("taskManager.enabled", "true");
        // A poll interval of 1 with an expired-task invoke interval of 1 runs expiry on every
        // poll. The re-bucketing interval of 30 days gives that logic one run within the test, and
        // lastMaudRecno 100 is the number its log message reports.
        config.setProperty("taskManager.pollInterval", "1");
        config.setProperty("taskManager.expTask.enabled", "true");
        config.setProperty("taskManager.expTask.invokeInterval", "1");
        config.setProperty("taskManager.fbbReBkt.enabled", "true");
        config.setProperty("taskManager.fbbReBkt.invokeInterval", "2592000");
        config.setProperty("taskManager.fbbReBkt.lastMaudRecno", "100");
        // One task type with 5 expiry days for the expired-task logic to search with.
        s_server = HubTestServer.start(config, "INSERT INTO mpi_tsktype (tsktypeno, tsktype, tskkind, expdays) VALUES (1, 'Duplicate', 'M', 5)");
    }

    @AfterAll
    static void stop() throws Exception
    {
        LOG.removeHandler(s_handler);
        s_server.stop();
    }

    private static int count(String text)
    {
        int n = 0;
        // Each message counts at most once, however often it contains the text.
        for (String message : s_messages)
        {
            n += message.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    void managerRunsBothLogicsOnTheirIntervals() throws Exception
    {
        String expFailed = "MemXtsk expiration processing failed during search. Error Text:"
            + "The native execution of the interaction failed.: native engine not present";
        // Checks every 200 ms for up to 15 seconds and leaves early once three failures are
        // logged, so a slow start fails the assertion instead of hanging.
        for (long end = System.currentTimeMillis() + 15000; count(expFailed) < 3 && System.currentTimeMillis() < end; )
        {
            Thread.sleep(200);
        }
        assertTrue(count(expFailed) >= 3, s_messages.toString());
        // Exactly one retrieval message shows that the 30-day interval kept the re-bucketing logic
        // from running a second time.
        assertEquals(1, count("Retrieved 0 StrFreq rows since maudRecno 100."), s_messages.toString());
    }

    @Test
    void fbbReBucketingReadsNewStringsAndTheirMembers() throws Exception
    {
        // BROWN carries maudrecno 300 and SMITH 250. Bucket 7 holds members 12 and 11 (in that
        // insert order), bucket 8 holds 13 and bucket 9 holds 14.
        s_server.sql("INSERT INTO mpi_strfreq (strcode, strval, maudrecno) VALUES ('NAME-BR3', 'BROWN', 300), ('NAME-BR3', 'SMITH', 250)",
            "INSERT INTO mpi_membktd (bkthash, memrecno) VALUES (7, 12), (7, 11), (8, 13), (9, 14)");
        FBBReBktLogicImpl logic = new FBBReBktLogicImpl();
        logic.setPersistenceManager(s_server.server.getPersistenceManager());
        // With 260 as the starting point only BROWN (300) comes back; SMITH (250) lies below it.
        List<StrFreq> strFreqs = logic.getStrFreq(260);
        assertEquals(1, strFreqs.size());
        assertEquals("BROWN", strFreqs.get(0).getStrVal());
        List<Long> memRecnos = new ArrayList<Long>();
        for (MemBktd memBktd : logic.getMemBktd(Arrays.asList(7L, 8L)))
        {
            memRecnos.add(memBktd.getMemRecno());
        }
        // Buckets 7 and 8 yield 11, 12, 13 in ascending order although 12 was inserted before 11,
        // and bucket 9's member 14 is left out.
        assertEquals(Arrays.asList(11L, 12L, 13L), memRecnos);
        // the bucket hash of a string comes from the native engine, which the stand-in does not have
        FBBReBktTaskEventLogicImpl event = new FBBReBktTaskEventLogicImpl();
        event.setFBBReBktLogic(logic);
        // At 200 both seeded strings (300 and 250) lie past the starting point; the run ends in
        // the exception MPIJNI.getBktHash throws, whose message is NO_ENGINE.
        event.setLastMaudRecno(200);
        assertEquals("native engine not present", assertThrows(UnsupportedOperationException.class, () -> event.execute(null)).getMessage());
    }
}
