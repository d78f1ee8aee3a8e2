/*
 * Integration tests drive the started hub server through the MPINet MBean over JMX and through
 * MEMGETHIST, USRGETINFO and TAGGET interactions. The static fields are set once in start, closed
 * in stop and shared by every test, so MBean attributes one test sets are still in place for the
 * next. record turns recording on, runs the interactions and turns it off again. The recording,
 * re-recording and replay tests build on the file and result list it returns. memGetHist and rows
 * reduce a MEMGETHIST call to a compact string of header and attribute rows, which the view test
 * compares.
 */
package com.cyrelor.hub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import madison.mpi.Context;
import madison.mpi.GetType;
import madison.mpi.IxnSvc;
import madison.mpi.IxnType;
import madison.mpi.MemAttrRow;
import madison.mpi.MemGetHistCriteria;
import madison.mpi.MemHead;
import madison.mpi.MemRowList;
import madison.mpi.Row;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cyrelor.hub.interceptor.replayer.Replayer;
import com.cyrelor.hub.jmx.ObjectNameHelper;

/**
 * Recording over the MPINet MBean, replaying the record file, the statistics refresh and the composite views of
 * MEMGETHIST, against the started server. Entity 100 of type "id" holds member 1 (source HUB, priority 1) with
 * attribute values x (audit 2), x (3), y (4) and member 2 (source CRM, priority 5) with z (3).
 */
public class InterceptorAndViewsTest
{
    private static HubTestServer s_server;
    private static JMXConnector s_jmx;
    private static MBeanServerConnection s_mbeans;
    private static ObjectName s_mpiNet;

    @BeforeAll
    static void start() throws Exception
    {
        // Set before HubTestServer.start, so the property is already present when the server comes
        // up; createTempFile gives a distinct path on each run.
        System.setProperty("interceptor.lckfile", File.createTempFile("interceptor", ".lck").getPath());
        // Beyond the class comment, the fixture adds audit rows 2 to 4 for user 1, and gives
        // member 1's header maudrecno 4 and member 2's maudrecno 3. Both members are linked to
        // entity 100 in the id link and xeia tables.
        s_server = HubTestServer.start(new Properties(),
            "INSERT INTO mpi_srchead (srcrecno, srccode, memtypeno) VALUES (2, 'CRM', 1)",
            "INSERT INTO mpi_srcxent (srcrecno, enttypeno, srcprior) VALUES (2, 1, 5)",
            "INSERT INTO mpi_audhead (audrecno, usrrecno, ixnrecno, audctime) VALUES (2, 1, 14, now()), (3, 1, 14, now()),"
                + " (4, 1, 14, now())",
            "INSERT INTO mpi_memhead (memrecno, srcrecno, memidnum, memstat, memverno, caudrecno, maudrecno) VALUES"
                + " (1, 1, 'A1', 'A', 1, 2, 4), (2, 2, 'B1', 'A', 1, 3, 3)",
            "INSERT INTO mpi_memattr (memrecno, memseqno, attrrecno, srcrecno, attrval, recstat, caudrecno, maudrecno)"
                + " VALUES (1, 1, 1, 1, 'x', 'A', 2, 2), (1, 2, 1, 1, 'x', 'A', 3, 3), (1, 3, 1, 1, 'y', 'A', 4, 4),"
                + " (2, 1, 1, 2, 'z', 'A', 3, 3)",
            "INSERT INTO mpi_entlink_id (memrecno, srcrecno, curentrecno, preventrecno, caudrecno, maudrecno)"
                + " VALUES (1, 1, 100, 0, 2, 2), (2, 2, 100, 0, 3, 3)",
            "INSERT INTO mpi_entxeia_id (memrecno, caudrecno, entrecno, preventrecno) VALUES (1, 2, 100, 0), (2, 3, 100, 0)");
        // The port is read from the started server's config, so this must follow start; stop
        // closes this connector before it stops the server.
        s_jmx = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:"
            + s_server.config.getProperty("jmx.port") + "/jmxrmi"));
        s_mbeans = s_jmx.getMBeanServerConnection();
        // This one name addresses the MBean for every setAttribute, getAttribute and invoke below.
        s_mpiNet = new ObjectName(ObjectNameHelper.getMpiNetRoot());
    }

    @AfterAll
    static void stop() throws Exception
    {
        s_jmx.close();
        s_server.stop();
    }

    /** MEMGETHIST at audit 4 of member 1 (or entity 100) through the view, if any. */
    private static IxnSvc memGetHist(String view, boolean entity, long audRecno)
    {
        // An entity query keys on entity 100 with member 0, and a member query on member 1 with
        // entity 0; the segment filter ATTR asks for attribute rows.
        MemGetHistCriteria c = new MemGetHistCriteria();
        c.setGetType(entity ? GetType.ASENTITY : GetType.ASMEMBER);
        c.setEntType("id");
        c.setMemRecno(entity ? 0 : 1);
        c.setEntRecno(entity ? 100 : 0);
        c.setAudRecno(audRecno);
        c.setSegAttrFilter("ATTR");
        // A null view gives the plain result, which the view test shows in audit order: x@2 x@3
        // y@4.
        c.setCvwName(view);
        IxnSvc ixn = new IxnSvc(s_server.ctx(), IxnType.MEMGETHIST);
        // the composite view handler takes the entity type of the interaction
        ixn.setEntType("id");
        ixn.setArgsExt(new Object[] { c });
        // The boolean from execute is ignored; callers read the outcome from the returned IxnSvc's
        // error code and result.
        ixn.execute(null);
        return ixn;
    }

    private static String rows(IxnSvc ixn) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // A null result yields an empty string, because the loop condition tests for null before
        // calling size.
        MemRowList rows = (MemRowList) ixn.getResultArgsExt();
        for (int i = 0; rows != null && i < rows.size(); i++)
        {
            Row row = rows.rowAt(i);
            // A header prints as H plus its member number, and an attribute row as
            // member:attrVal@maudRecno. For example, member 1's third row gives "1:y@4". Any other
            // row type fails the cast.
            sb.append(row instanceof MemHead ? "H" + ((MemHead) row).getMemRecno()
                : ((MemAttrRow) row).getMemRecno() + ":" + row.getString("attrVal") + "@" + ((MemAttrRow) row).getMaudRecno()).append(' ');
        }
        // trim removes the space appended after the last token.
        return sb.toString().trim();
    }

    /** Whether this process holds the file open. */
    private static boolean isOpen(File file) throws Exception
    {
        // Each entry under /proc/self/fd is a link to a file this process has open; the canonical
        // forms of both sides are compared. This relies on a Linux-style /proc.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd")))
        {
            for (Path fd : fds)
            {
                if (fd.toFile().getCanonicalFile().equals(file.getCanonicalFile()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Records MEMGETHIST and USRGETINFO while sending also a TAGGET; returns the record file and the results. */
    private static File record(List<String> results) throws Exception
    {
        File file = File.createTempFile("ixn", ".log");
        // The file and the type list are set before LogIxn becomes true, so recording starts with
        // both in place.
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogFileName", file.getPath()));
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogIxnTypes", "MEMGETHIST,USRGETINFO"));
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogIxn", true));
        IxnSvc usrGetInfo = new IxnSvc(s_server.ctx(), IxnType.USRGETINFO);
        usrGetInfo.setSegCodeFilter("USRHEAD");
        usrGetInfo.setRecStatFilter("A");
        IxnSvc tagGet = new IxnSvc(s_server.ctx(), IxnType.TAGGET);
        // Both MEMGETHIST calls run while the array is built, before tagGet and usrGetInfo. The
        // second one, with no view and audit 0, is expected to end in EINVAL. TAGGET is not in the
        // listed types, so it should add no line.
        IxnSvc[] ixns = { memGetHist("UNIQUE", false, 4), memGetHist(null, false, 0), tagGet, usrGetInfo };
        tagGet.execute(null);
        usrGetInfo.execute(null);
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogIxn", false));
        for (IxnSvc ixn : ixns)
        {
            // TAGGET is skipped so the results line up one-to-one with the three recorded lines
            // that replay is compared against.
            if (ixn.getIxnType() != IxnType.TAGGET)
            {
                // Each entry has the form type/success/error name, for example
                // "MEMGETHIST/true/OK".
                results.add(ixn.getIxnType() + "/" + (ixn.getErrCode().toInt() == 0) + "/" + ixn.getErrCode());
            }
        }
        return file;
    }

    @Test
    void recordingWritesOneLinePerRequestOfTheListedTypes() throws Exception
    {
        List<String> results = new ArrayList<String>();
        File file = record(results);
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(3, lines.size(), lines.toString());
        String[] types = { "MEMGETHIST", "MEMGETHIST", "USRGETINFO" };
        for (int i = 0; i < 3; i++)
        {
            // The line is split on the pipe character: field 5 is the type and field 6 the user.
            // The length of field 4 must be twice the number in field 1.
            String[] fields = lines.get(i).split("\\|");
            assertEquals(types[i], fields[5]);
            assertEquals("system", fields[6]);
            assertEquals(Integer.parseInt(fields[1]) * 2, fields[4].length());
        }
        // Checked after LogIxn is turned off, against the process's open descriptors.
        assertFalse(isOpen(file), "turning recording off closes the file");
        assertEquals("[MEMGETHIST/true/OK, MEMGETHIST/false/EINVAL, USRGETINFO/true/OK]", results.toString());
    }

    @Test
    void recordingTurnedOnAgainWithTheSameFileAndTypesRecordsAgain() throws Exception
    {
        File file = record(new ArrayList<String>());
        // LogIxn is turned on again without setting the file or the types, so it reuses what
        // record left. The new line is appended as the fourth.
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogIxn", true));
        IxnSvc usrGetInfo = new IxnSvc(s_server.ctx(), IxnType.USRGETINFO);
        usrGetInfo.setSegCodeFilter("USRHEAD");
        usrGetInfo.execute(null);
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogIxn", false));
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(4, lines.size());
        assertEquals("USRGETINFO", lines.get(3).split("\\|")[5]);
    }

    @Test
    void replayerReExecutesTheRecordedFileWithTheSameResults() throws Exception
    {
        List<String> results = new ArrayList<String>();
        File file = record(results);
        List<String> messages = new ArrayList<String>();
        Logger logger = Logger.getLogger(Replayer.class.getName());
        // The handler is removed in finally, so Replayer messages logged later do not land in this
        // list.
        Handler handler = HubTestServer.collect(logger, messages);
        try
        {
            // Arguments: host, server port, user, password, record file, and "1".
            Replayer.main(new String[] { "localhost", String.valueOf(s_server.port), HubTestServer.USER, HubTestServer.PASSWORD,
                file.getPath(), "1" });
        }
        finally
        {
            logger.removeHandler(handler);
        }
        List<String> replayed = new ArrayList<String>();
        for (String m : messages)
        {
            if (m.startsWith("Done Replaying ixn..."))
            {
                // "Done Replaying ixn...T, Status...S,ErrCode...E"
                replayed.add(m.replaceAll("Done Replaying ixn\\.\\.\\.(\\w+), Status\\.\\.\\.(\\w+),ErrCode\\.\\.\\.(\\w+)", "$1/$2/$3"));
            }
        }
        assertEquals(results, replayed);
    }

    @Test
    void recordingToAFileThatCannotBeOpenedLeavesRequestsWorking() throws Exception
    {
        // The path lies in a subdirectory "none" that is never created inside a fresh temporary
        // directory, so the file cannot be opened. The types are set to an empty string.
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogFileName", Files.createTempDirectory("ixn").resolve("none/ixn.log").toString()));
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogIxnTypes", ""));
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogIxn", true));
        // its own connection, which a failing request would leave broken
        Context ctx = s_server.connect();
        IxnSvc usrGetInfo = new IxnSvc(ctx, IxnType.USRGETINFO);
        usrGetInfo.setSegCodeFilter("USRHEAD");
        usrGetInfo.setRecStatFilter("A");
        boolean ok = usrGetInfo.execute(null);
        // The context is disconnected before recording is turned off, so the whole request runs
        // with recording on.
        ctx.disconnect();
        s_mbeans.setAttribute(s_mpiNet, new Attribute("LogIxn", false));
        assertTrue(ok, usrGetInfo.getErrText());
    }

    @Test
    void statisticsRefreshAsksTheNativeEngineAndMakesNoMBeansWithoutIt() throws Exception
    {
        // Null parameters and signature invoke an operation that takes no arguments.
        s_mbeans.invoke(s_mpiNet, "refreshIxnStats", null, null);
        // The pattern matches any MBean under the root with subcategory=Interactions; none may
        // exist.
        assertTrue(s_mbeans.queryNames(new ObjectName(ObjectNameHelper.getMpiNetRoot() + ",subcategory=Interactions,*"), null).isEmpty());
        // The attribute must start with a date in the form nn/nn/nnnn followed by a space.
        assertTrue(((String) s_mbeans.getAttribute(s_mpiNet, "LastUpdateTime")).matches("\\d\\d/\\d\\d/\\d{4} .*"));
    }

    @Test
    void memGetHistWithAViewReturnsTheRowsTheViewKeeps() throws Exception
    {
        assertEquals("H1 1:x@2 1:x@3 1:y@4", rows(memGetHist(null, false, 4)));
        // MCA returns member 1's rows with the newest audit first.
        assertEquals("H1 1:y@4 1:x@3 1:x@2", rows(memGetHist("MCA", false, 4)));
        // UNIQUE keeps the first x@2 and y@4 and drops the repeated value x@3.
        assertEquals("H1 1:x@2 1:y@4", rows(memGetHist("UNIQUE", false, 4)));
        // custom function LATEST, bound to the most-current view in the configuration
        assertEquals("H1 1:y@4 1:x@3 1:x@2", rows(memGetHist("LATEST", false, 4)));
        // The entity-wide SRCPRIOR result keeps both headers but only member 2's row z@3.
        assertEquals("H1 H2 2:z@3", rows(memGetHist("SRCPRIOR", true, 4)));
        // a view of the native engine goes to the stand-in, which has none
        IxnSvc ixn = memGetHist("NATIVEMCA", false, 4);
        // Failure shows as SMT error 8018 together with the error text checked below.
        assertEquals(8018, ixn.getSmtErrCode());
        assertTrue(ixn.getErrText().contains("native engine not present"), ixn.getErrText());
    }
}
