package com.cyrelor.hub.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import madison.mpi.AudHead;
import madison.mpi.AudRowList;
import madison.mpi.AudSearchHistCriteria;
import madison.mpi.Context;
import madison.mpi.GetType;
import madison.mpi.HistType;
import madison.mpi.IxnSvc;
import madison.mpi.IxnType;
import madison.mpi.MemAttrRow;
import madison.mpi.MemGetHistCriteria;
import madison.mpi.MemHead;
import madison.mpi.MemRowList;
import madison.mpi.RelAttrBean;
import madison.mpi.RelGetHistCriteria;
import madison.mpi.RelLink;
import madison.mpi.Row;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

import com.cyrelor.common.database.DatabaseUtils;
import com.cyrelor.hub.server.HubServer;
import com.cyrelor.hub.server.HubTestServer;
import com.cyrelor.hub.system.MPIJNI;

/**
 * The history interactions against the started server, on two members of entity type "id" and ten
 * audits: 2 puts member 1 (entity 100), 3 puts member 2 (entity 100), 4 changes member 1 and its
 * attribute, 5 moves member 2 to entity 200, 6 links entities 100 and 200, 7 changes that link and
 * its attribute; 8 is a dictionary put, 9 a put with no members, 10 a put of an unknown member,
 * 11 a member delete.
 */
public class HistoryIxnTest
{
    private static HubTestServer s_server;

    private static Context s_ctx;

    private static PGSimpleDataSource s_ds;

    private static String s_schema;

    @BeforeAll
    static void start() throws Exception
    {
        // the data goes in before the start, so that the metadata cache loads the relationship type
        Properties config = HubServer.loadConfig(null);
        s_ds = new PGSimpleDataSource();
        s_ds.setUrl(config.getProperty("db.url"));
        s_ds.setUser(config.getProperty("db.user"));
        s_schema = "t_hist" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        DatabaseUtils.createSchema(s_ds, s_schema);
        Connection con = s_ds.getConnection();
        try
        {
            Statement st = con.createStatement();
            st.execute("SET search_path TO " + s_schema);
            for (int aud = 2; aud <= 11; aud++)
            {
                // 5 ENTMNGMEM, 6-7 RELPUT, 8 DICPUT, 11 MEMDELETE, the others MEMPUT
                int ixnRecno = aud == 5 ? 7 : aud == 6 || aud == 7 ? 28 : aud == 8 ? 6 : aud == 11 ? 9 : 14;
                st.execute("INSERT INTO mpi_audhead (audrecno, usrrecno, ixnrecno, audctime) VALUES (" + aud + ", 1, "
                           + ixnRecno + ", '" + time(aud) + "')");
            }
            st.execute("UPDATE mpi_ixnhead SET audlevel = 2 WHERE ixncode = 'MEMPUT'");
            st.execute("INSERT INTO mpi_memhead (memrecno, srcrecno, memidnum, memstat, memverno, caudrecno, maudrecno) VALUES"
                       + " (1, 1, 'A1', 'A', 2, 2, 4), (2, 1, 'A2', 'A', 1, 3, 3)");
            st.execute("INSERT INTO mpi_memhead_hist (memrecno, srcrecno, memidnum, memstat, memverno, caudrecno, maudrecno,"
                       + " daudrecno, hstaction) VALUES (1, 1, 'A1', 'A', 1, 2, 2, 4, 'U')");
            st.execute("INSERT INTO mpi_memattr (memrecno, memseqno, attrrecno, srcrecno, attrval, recstat, caudrecno, maudrecno)"
                       + " VALUES (1, 1, 1, 1, 'a-v2', 'A', 2, 4), (2, 1, 1, 1, 'b-v1', 'A', 3, 3)");
            st.execute("INSERT INTO mpi_memattr_hist (memrecno, memseqno, attrrecno, srcrecno, attrval, recstat, caudrecno,"
                       + " maudrecno, daudrecno, hstaction) VALUES (1, 1, 1, 1, 'a-v1', 'A', 2, 2, 4, 'U')");
            st.execute("INSERT INTO mpi_entlink_id (memrecno, srcrecno, curentrecno, preventrecno, caudrecno, maudrecno)"
                       + " VALUES (1, 1, 100, 0, 2, 2), (2, 1, 200, 100, 3, 5)");
            st.execute("INSERT INTO mpi_entxeia_id (memrecno, caudrecno, entrecno, preventrecno) VALUES"
                       + " (1, 2, 100, 0), (2, 3, 100, 0), (2, 5, 200, 100)");
            st.execute("INSERT INTO mpi_audxmem (audrecno, memrecno) VALUES (2, 1), (3, 2), (4, 1), (5, 2), (10, 99)");
            st.execute("INSERT INTO mpi_reltype (reltypeno, reltype, hashistory, enttypenoleft, enttypenoright)"
                       + " VALUES (1, 'PARENT', 'Y', 1, 1)");
            st.execute("INSERT INTO mpi_relsegattr (relattrrecno, reltypeno, attrcode, segcode) VALUES (1, 1, 'RATTR', 'RELATTR')");
            st.execute("INSERT INTO mpi_rellink (rellinkno, reltypeno, entrecnoleft, entrecnoright, relflag, caudrecno, maudrecno)"
                       + " VALUES (1, 1, 100, 200, 'Y', 6, 7)");
            st.execute("INSERT INTO mpi_rellink_hist (rellinkno, reltypeno, entrecnoleft, entrecnoright, relflag, caudrecno,"
                       + " maudrecno, daudrecno, hstaction) VALUES (1, 1, 100, 200, 'X', 6, 6, 7, 'U')");
            st.execute("INSERT INTO mpi_relattr (rellinkno, relseqno, relattrrecno, attrval, caudrecno, maudrecno)"
                       + " VALUES (1, 1, 1, 'r-v2', 6, 7)");
            st.execute("INSERT INTO mpi_relattr_hist (rellinkno, relseqno, relattrrecno, attrval, recstat, caudrecno, maudrecno,"
                       + " daudrecno, hstaction) VALUES (1, 1, 1, 'r-v1', 'A', 6, 6, 7, 'U')");
            st.close();
        }
        finally
        {
            con.close();
        }
        Properties extra = new Properties();
        extra.setProperty("db.currentSchema", s_schema);
        s_server = HubTestServer.start(extra);
        s_ctx = s_server.connect();
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (s_server != null)
        {
            s_ctx.disconnect();
            s_server.stop();
            return;
        }
        Connection con = s_ds.getConnection();
        try
        {
            con.createStatement().execute("DROP SCHEMA IF EXISTS " + s_schema + " CASCADE");
        }
        finally
        {
            con.close();
        }
    }

    private static Timestamp time(int aud)
    {
        return Timestamp.valueOf("2026-01-" + (10 + aud) + " 10:00:00");
    }

    /** Runs the interaction with the given argsExt; returns it with its result or error. */
    private static IxnSvc run(IxnType type, Object argsExt)
    {
        IxnSvc ixn = new IxnSvc(s_ctx, type);
        ixn.setArgsExt(argsExt);
        ixn.execute(null);
        return ixn;
    }

    private static void assertFails(int smtCode, IxnSvc ixn)
    {
        assertEquals(smtCode, ixn.getSmtErrCode(), ixn.getErrText());
    }

    private static List<Object> list(MemRowList rows) throws Exception
    {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < rows.size(); i++)
        {
            Row row = rows.rowAt(i);
            values.add(row instanceof MemHead ? ((MemHead) row).getMemRecno() + "@" + ((MemHead) row).getMaudRecno()
                : ((MemAttrRow) row).getMemRecno() + ":" + row.getString("attrVal"));
        }
        return values;
    }

    private static List<Long> auds(AudRowList rows)
    {
        List<Long> values = new ArrayList<Long>();
        for (int i = 0; i < rows.size(); i++)
        {
            values.add(((AudHead) rows.rowAt(i)).getAudRecno());
        }
        return values;
    }

    private static String attrVal(RelLink link) throws Exception
    {
        List<RelAttrBean> attrs = link.getRelAttrBeans("RATTR");
        return attrs == null || attrs.size() != 1 ? String.valueOf(attrs) : attrs.get(0).getString("attrVal");
    }

    private static MemGetHistCriteria memGetHist(GetType getType, long memRecno, long entRecno, long audRecno)
    {
        MemGetHistCriteria c = new MemGetHistCriteria();
        c.setGetType(getType);
        c.setEntType("id");
        c.setMemRecno(memRecno);
        c.setEntRecno(entRecno);
        c.setAudRecno(audRecno);
        c.setSegAttrFilter("ATTR");
        return c;
    }

    @Test
    void memGetHistReturnsTheMembersAndAttributesAsTheyStoodAtTheAudit() throws Exception
    {
        IxnSvc ixn = run(IxnType.MEMGETHIST, new Object[] { memGetHist(GetType.ASMEMBER, 1, 0, 3) });
        assertEquals("[1@2, 1:a-v1]", list((MemRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        ixn = run(IxnType.MEMGETHIST, new Object[] { memGetHist(GetType.ASMEMBER, 1, 0, 4) });
        assertEquals("[1@4, 1:a-v2]", list((MemRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        ixn = run(IxnType.MEMGETHIST, new Object[] { memGetHist(GetType.ASENTITY, 0, 100, 4) });
        List<Object> rows = list((MemRowList) ixn.getResultArgsExt());
        assertEquals(4, rows.size(), ixn.getErrText());
        assertTrue(rows.containsAll(Arrays.asList("1@4", "2@3", "1:a-v2", "2:b-v1")), rows.toString());
        ixn = run(IxnType.MEMGETHIST, new Object[] { memGetHist(GetType.ASENTITY, 2, 0, 5) });
        assertEquals("[2@3, 2:b-v1]", list((MemRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        assertEquals(200, ((MemHead) ((MemRowList) ixn.getResultArgsExt()).rowAt(0)).getEntRecno());
        assertFails(8600, run(IxnType.MEMGETHIST, new Object[] { memGetHist(GetType.ASMEMBER, 1, 0, 0) }));
        assertFails(8619, run(IxnType.MEMGETHIST, new Object[] { memGetHist(GetType.ASMEMBER, 2, 0, 2) }));
        assertFails(8630, run(IxnType.MEMGETHIST, new Object[] { memGetHist(GetType.ASENTITY, 0, 300, 4) }));
    }

    @Test
    void audSearchHistReturnsTheAuditsNewestFirstInTheRange()
    {
        AudSearchHistCriteria c = new AudSearchHistCriteria();
        c.setEntType("id");
        c.setHistType(HistType.MEMHEAD);
        c.setMemRecno(1);
        IxnSvc ixn = run(IxnType.AUDSEARCHHIST, new Object[] { c });
        assertEquals("[4, 2]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        assertEquals("MEMPUT", ((AudHead) ((AudRowList) ixn.getResultArgsExt()).rowAt(0)).getIxnCode());
        c.setHistType(HistType.MEMATTRS);
        c.setMaxResults(1);
        ixn = run(IxnType.AUDSEARCHHIST, new Object[] { c });
        assertEquals("[4]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        c.setHistType(HistType.ENTITY);
        c.setMaxResults(0);
        c.setMemRecno(0);
        c.setEntRecno(100);
        ixn = run(IxnType.AUDSEARCHHIST, new Object[] { c });
        assertEquals("[5, 3, 2]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        c.setBegin(time(3));
        ixn = run(IxnType.AUDSEARCHHIST, new Object[] { c });
        assertEquals("[5, 3]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        AudSearchHistCriteria r = new AudSearchHistCriteria();
        r.setHistType(HistType.RELLINK);
        r.setRelTypeno(1);
        r.setRelLinkno(1);
        ixn = run(IxnType.AUDSEARCHHIST, new Object[] { r });
        assertEquals("[7, 6]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        r.setHistType(HistType.RELATTRS);
        r.setMaxResults(1);
        ixn = run(IxnType.AUDSEARCHHIST, new Object[] { r });
        assertEquals("[7]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        c.setHistType(HistType.MEMHEAD);
        c.setBegin(time(9));
        assertFails(8676, run(IxnType.AUDSEARCHHIST, new Object[] { c }));
        c.setEnd(time(2));
        assertFails(8634, run(IxnType.AUDSEARCHHIST, new Object[] { c }));
    }

    @Test
    void relGetHistReturnsTheLinksAsTheyStoodAtTheAudit() throws Exception
    {
        RelGetHistCriteria c = new RelGetHistCriteria();
        c.setRelTypeno(1);
        c.setRelLinkno(1);
        c.setAudRecno(6);
        IxnSvc ixn = run(IxnType.RELGETHIST, new Object[] { c });
        @SuppressWarnings("unchecked")
        List<RelLink> links = (List<RelLink>) ixn.getResultArgsExt();
        assertEquals(1, links.size(), ixn.getErrText());
        assertEquals("X", links.get(0).getRelFlag());
        assertEquals("r-v1", attrVal(links.get(0)));
        c.setRelLinkno(0);
        c.setEntType("id");
        c.setEntRecno(100);
        c.setDirType("L");
        c.setAudRecno(7);
        ixn = run(IxnType.RELGETHIST, new Object[] { c });
        @SuppressWarnings("unchecked")
        List<RelLink> current = (List<RelLink>) ixn.getResultArgsExt();
        assertEquals(1, current.size(), ixn.getErrText());
        assertEquals(7, current.get(0).getMaudRecno());
        assertEquals("r-v2", attrVal(current.get(0)));
        c.setAudRecno(5);
        ixn = run(IxnType.RELGETHIST, new Object[] { c });
        assertEquals(0, ((List<?>) ixn.getResultArgsExt()).size(), ixn.getErrText());
        c.setRelLinkno(1);
        c.setEntType(null);
        c.setEntRecno(0);
        c.setDirType(null);
        assertFails(8623, run(IxnType.RELGETHIST, new Object[] { c }));
    }

    @Test
    void memUndoChecksTheAuditAndReplaysThroughTheNativeStandIn()
    {
        assertFails(8600, run(IxnType.MEMUNDO, Long.valueOf(99)));
        IxnSvc ixn = run(IxnType.MEMUNDO, Long.valueOf(5));
        assertFails(8670, ixn);
        assertTrue(ixn.getErrText().contains("ENTMNGMEM"), ixn.getErrText());
        assertFails(8665, run(IxnType.MEMUNDO, Long.valueOf(11)));
        assertFails(8666, run(IxnType.MEMUNDO, Long.valueOf(9)));
        assertFails(8667, run(IxnType.MEMUNDO, Long.valueOf(10)));
        assertFails(8668, run(IxnType.MEMUNDO, Long.valueOf(2)));
        // member 2 was made by audit 3: dropped through the native engine, which is not present
        assertFails(MPIJNI.NO_ENGINE_SMT, run(IxnType.MEMUNDO, Long.valueOf(3)));
    }

    @Test
    void memUnPutTakesOnlyPutsAndReplaysThroughTheNativeStandIn()
    {
        assertFails(8600, run(IxnType.MEMUNPUT, Long.valueOf(99)));
        assertFails(8664, run(IxnType.MEMUNPUT, Long.valueOf(8)));
        // member 1 changed by audit 4: its state is read back through the native MEMGET
        assertFails(MPIJNI.NO_ENGINE_SMT, run(IxnType.MEMUNPUT, Long.valueOf(4)));
    }
}
