/*
 * Seeds the database with audit heads, member, entity-link and relationship rows and their history
 * rows, starts one HubTestServer for the class, and calls MEMGETHIST, AUDSEARCHHIST and RELGETHIST
 * and runs MEMUNDO and MEMUNPUT against it. Current rows hold the newest values (a-v2, r-v2);
 * history rows hold the older ones (a-v1, r-v1, relflag X) closed by audit 4 or 7, which lets each
 * get tell one audit point from another. Each assertion passes getErrText as its message, so a
 * failed call shows the server's error text.
 */
package com.cyrelor.hub.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import madison.mpi.AudHead;
import madison.mpi.AudRowList;
import madison.mpi.AudSearchHistCriteria;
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
    /**
     * One server for the class, started in start() and stopped in stop(); every test reads the
     * same seeded rows.
     */
    private static HubTestServer s_server;

    @BeforeAll
    static void start() throws Exception
    {
        // the data goes in before the start, so that the metadata cache loads the relationship type
        List<String> sql = new ArrayList<String>();
        // Audits 2 to 11 each get a head row for user 1, timed by time(aud), so audit order
        // matches time order.
        for (int aud = 2; aud <= 11; aud++)
        {
            // 5 ENTMNGMEM, 6-7 RELPUT, 8 DICPUT, 11 MEMDELETE, the others MEMPUT
            int ixnRecno = aud == 5 ? 7 : aud == 6 || aud == 7 ? 28 : aud == 8 ? 6 : aud == 11 ? 9 : 14;
            sql.add("INSERT INTO mpi_audhead (audrecno, usrrecno, ixnrecno, audctime) VALUES (" + aud + ", 1, "
                    + ixnRecno + ", '" + time(aud) + "')");
        }
        // Member 1 was created by audit 2 and modified by 4, with its version-1 head and a-v1
        // moved to history closed by 4. Member 2 was created by 3, keeps b-v1, and was moved from
        // entity 100 to 200 by audit 5. Link 1 between entities 100 and 200 was created by 6 and
        // modified by 7. Audit 9 has no mpi_audxmem row, and audit 10 points only at member 99,
        // which has no head row.
        sql.addAll(Arrays.asList(
            "UPDATE mpi_ixnhead SET audlevel = 2 WHERE ixncode = 'MEMPUT'",
            "INSERT INTO mpi_memhead (memrecno, srcrecno, memidnum, memstat, memverno, caudrecno, maudrecno) VALUES"
                + " (1, 1, 'A1', 'A', 2, 2, 4), (2, 1, 'A2', 'A', 1, 3, 3)",
            "INSERT INTO mpi_memhead_hist (memrecno, srcrecno, memidnum, memstat, memverno, caudrecno, maudrecno,"
                + " daudrecno, hstaction) VALUES (1, 1, 'A1', 'A', 1, 2, 2, 4, 'U')",
            "INSERT INTO mpi_memattr (memrecno, memseqno, attrrecno, srcrecno, attrval, recstat, caudrecno, maudrecno)"
                + " VALUES (1, 1, 1, 1, 'a-v2', 'A', 2, 4), (2, 1, 1, 1, 'b-v1', 'A', 3, 3)",
            "INSERT INTO mpi_memattr_hist (memrecno, memseqno, attrrecno, srcrecno, attrval, recstat, caudrecno,"
                + " maudrecno, daudrecno, hstaction) VALUES (1, 1, 1, 1, 'a-v1', 'A', 2, 2, 4, 'U')",
            "INSERT INTO mpi_entlink_id (memrecno, srcrecno, curentrecno, preventrecno, caudrecno, maudrecno)"
                + " VALUES (1, 1, 100, 0, 2, 2), (2, 1, 200, 100, 3, 5)",
            "INSERT INTO mpi_entxeia_id (memrecno, caudrecno, entrecno, preventrecno) VALUES"
                + " (1, 2, 100, 0), (2, 3, 100, 0), (2, 5, 200, 100)",
            "INSERT INTO mpi_audxmem (audrecno, memrecno) VALUES (2, 1), (3, 2), (4, 1), (5, 2), (10, 99)",
            "INSERT INTO mpi_reltype (reltypeno, reltype, hashistory, enttypenoleft, enttypenoright)"
                + " VALUES (1, 'PARENT', 'Y', 1, 1)",
            "INSERT INTO mpi_relsegattr (relattrrecno, reltypeno, attrcode, segcode) VALUES (1, 1, 'RATTR', 'RELATTR')",
            "INSERT INTO mpi_rellink (rellinkno, reltypeno, entrecnoleft, entrecnoright, relflag, caudrecno, maudrecno)"
                + " VALUES (1, 1, 100, 200, 'Y', 6, 7)",
            "INSERT INTO mpi_rellink_hist (rellinkno, reltypeno, entrecnoleft, entrecnoright, relflag, caudrecno,"
                + " maudrecno, daudrecno, hstaction) VALUES (1, 1, 100, 200, 'X', 6, 6, 7, 'U')",
            "INSERT INTO mpi_relattr (rellinkno, relseqno, relattrrecno, attrval, caudrecno, maudrecno)"
                + " VALUES (1, 1, 1, 'r-v2', 6, 7)",
            "INSERT INTO mpi_relattr_hist (rellinkno, relseqno, relattrrecno, attrval, recstat, caudrecno, maudrecno,"
                + " daudrecno, hstaction) VALUES (1, 1, 1, 'r-v1', 'A', 6, 6, 7, 'U')"));
        s_server = HubTestServer.start(new Properties(), sql.toArray(new String[0]));
    }

    @AfterAll
    static void stop() throws Exception
    {
        s_server.stop();
    }

    private static Timestamp time(int aud)
    {
        // The day of the month is ten plus the audit number at a fixed hour, e.g. audit 3 gives
        // day 13, so begin and end bounds can be chosen by audit number.
        return Timestamp.valueOf("2026-01-" + (10 + aud) + " 10:00:00");
    }

    private static void assertFails(int smtCode, IxnSvc ixn)
    {
        // Compares the interaction's SMT error code with the expected one, showing the error text
        // when they differ.
        assertEquals(smtCode, ixn.getSmtErrCode(), ixn.getErrText());
    }

    /**
     * Flattens a member result into strings: a head as memRecno@maudRecno and an attribute as
     * memRecno:attrVal, e.g. member 1 as of audit 3 gives 1@2 and 1:a-v1.
     */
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

    /**
     * Keeps the order the rows came back in, so the assertions also check newest-first ordering.
     */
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
        // Returns the value of the single RATTR attribute; with none or several it returns the
        // list's text ("null" when absent), which then fails the comparison and shows what came
        // back.
        return attrs == null || attrs.size() != 1 ? String.valueOf(attrs) : attrs.get(0).getString("attrVal");
    }

    /**
     * Uses entity type id and the ATTR segment filter; callers pass 0 for whichever of member and
     * entity number is not used.
     */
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
        // As of audit 3, member 1 stood at its history version: head last modified by 2 and value
        // a-v1, since audit 4 later replaced both.
        IxnSvc ixn = s_server.call(IxnType.MEMGETHIST, memGetHist(GetType.ASMEMBER, 1, 0, 3));
        assertEquals("[1@2, 1:a-v1]", list((MemRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        // At audit 4 the current rows apply: maudRecno 4 and a-v2.
        ixn = s_server.call(IxnType.MEMGETHIST, memGetHist(GetType.ASMEMBER, 1, 0, 4));
        assertEquals("[1@4, 1:a-v2]", list((MemRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        // Entity 100 at audit 4 returns both members, which stayed in 100 until audit 5, as two
        // heads and two attributes in any order.
        ixn = s_server.call(IxnType.MEMGETHIST, memGetHist(GetType.ASENTITY, 0, 100, 4));
        List<Object> rows = list((MemRowList) ixn.getResultArgsExt());
        assertEquals(4, rows.size(), ixn.getErrText());
        assertTrue(rows.containsAll(Arrays.asList("1@4", "2@3", "1:a-v2", "2:b-v1")), rows.toString());
        // ASENTITY with a member number finds that member's entity: at audit 5 member 2 is in
        // entity 200, per mpi_entxeia_id.
        ixn = s_server.call(IxnType.MEMGETHIST, memGetHist(GetType.ASENTITY, 2, 0, 5));
        assertEquals("[2@3, 2:b-v1]", list((MemRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        assertEquals(200, ((MemHead) ((MemRowList) ixn.getResultArgsExt()).rowAt(0)).getEntRecno());
        // Audit 0 is not an inserted audit and gives 8600, as audit 99 does for MEMUNDO below.
        assertFails(8600, s_server.call(IxnType.MEMGETHIST, memGetHist(GetType.ASMEMBER, 1, 0, 0)));
        // Member 2 was created by audit 3, so asking for it as of audit 2 gives 8619.
        assertFails(8619, s_server.call(IxnType.MEMGETHIST, memGetHist(GetType.ASMEMBER, 2, 0, 2)));
        // Entity 300 has no rows and gives 8630.
        assertFails(8630, s_server.call(IxnType.MEMGETHIST, memGetHist(GetType.ASENTITY, 0, 300, 4)));
    }

    @Test
    void audSearchHistReturnsTheAuditsNewestFirstInTheRange()
    {
        AudSearchHistCriteria c = new AudSearchHistCriteria();
        c.setEntType("id");
        c.setHistType(HistType.MEMHEAD);
        c.setMemRecno(1);
        // Member 1's head changed at audits 2 and 4, returned newest first; audit 4's head carries
        // the code MEMPUT.
        IxnSvc ixn = s_server.call(IxnType.AUDSEARCHHIST, c);
        assertEquals("[4, 2]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        assertEquals("MEMPUT", ((AudHead) ((AudRowList) ixn.getResultArgsExt()).rowAt(0)).getIxnCode());
        c.setHistType(HistType.MEMATTRS);
        // Attribute history capped at one result keeps only the newest audit, 4.
        c.setMaxResults(1);
        ixn = s_server.call(IxnType.AUDSEARCHHIST, c);
        assertEquals("[4]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        c.setHistType(HistType.ENTITY);
        // With maxResults 0 every match comes back; member number 0 leaves entity 100, whose
        // audits 2, 3 and 5 come from mpi_entxeia_id.
        c.setMaxResults(0);
        c.setMemRecno(0);
        c.setEntRecno(100);
        ixn = s_server.call(IxnType.AUDSEARCHHIST, c);
        assertEquals("[5, 3, 2]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        // A begin at audit 3's time keeps 3 and 5 and drops 2, so the bound includes its own
        // instant.
        c.setBegin(time(3));
        ixn = s_server.call(IxnType.AUDSEARCHHIST, c);
        assertEquals("[5, 3]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        // Relationship history takes no entity type here; link 1 changed at audits 6 and 7.
        AudSearchHistCriteria r = new AudSearchHistCriteria();
        r.setHistType(HistType.RELLINK);
        r.setRelTypeno(1);
        r.setRelLinkno(1);
        ixn = s_server.call(IxnType.AUDSEARCHHIST, r);
        assertEquals("[7, 6]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        r.setHistType(HistType.RELATTRS);
        r.setMaxResults(1);
        ixn = s_server.call(IxnType.AUDSEARCHHIST, r);
        assertEquals("[7]", auds((AudRowList) ixn.getResultArgsExt()).toString(), ixn.getErrText());
        c.setHistType(HistType.MEMHEAD);
        // c still carries entity 100, member 0 and maxResults 0 from above; with MEMHEAD and a
        // begin at audit 9's time it fails with 8676.
        c.setBegin(time(9));
        assertFails(8676, s_server.call(IxnType.AUDSEARCHHIST, c));
        // An end at audit 2's time, before the begin at audit 9's, gives 8634.
        c.setEnd(time(2));
        assertFails(8634, s_server.call(IxnType.AUDSEARCHHIST, c));
    }

    @Test
    void relGetHistReturnsTheLinksAsTheyStoodAtTheAudit() throws Exception
    {
        RelGetHistCriteria c = new RelGetHistCriteria();
        c.setRelTypeno(1);
        c.setRelLinkno(1);
        // At audit 6 the link stood as its history row: relflag X and attribute r-v1, both
        // replaced by audit 7.
        c.setAudRecno(6);
        IxnSvc ixn = s_server.call(IxnType.RELGETHIST, c);
        @SuppressWarnings("unchecked")
        List<RelLink> links = (List<RelLink>) ixn.getResultArgsExt();
        assertEquals(1, links.size(), ixn.getErrText());
        assertEquals("X", links.get(0).getRelFlag());
        assertEquals("r-v1", attrVal(links.get(0)));
        // Link number 0 switches to lookup by entity: entity 100, which is the link's left entity,
        // with dirType L.
        c.setRelLinkno(0);
        c.setEntType("id");
        c.setEntRecno(100);
        c.setDirType("L");
        // At audit 7 the current row applies: maudRecno 7 and r-v2.
        c.setAudRecno(7);
        ixn = s_server.call(IxnType.RELGETHIST, c);
        @SuppressWarnings("unchecked")
        List<RelLink> current = (List<RelLink>) ixn.getResultArgsExt();
        assertEquals(1, current.size(), ixn.getErrText());
        assertEquals(7, current.get(0).getMaudRecno());
        assertEquals("r-v2", attrVal(current.get(0)));
        // At audit 5 the link, created by 6, did not exist yet, so the list comes back empty
        // rather than as an error.
        c.setAudRecno(5);
        ixn = s_server.call(IxnType.RELGETHIST, c);
        assertEquals(0, ((List<?>) ixn.getResultArgsExt()).size(), ixn.getErrText());
        // Link 1 again with no entity type, entity or direction, while the audit is still 5,
        // before the link was created; this gives 8623.
        c.setRelLinkno(1);
        c.setEntType(null);
        c.setEntRecno(0);
        c.setDirType(null);
        assertFails(8623, s_server.call(IxnType.RELGETHIST, c));
    }

    @Test
    void memUndoChecksTheAuditAndReplaysThroughTheNativeStandIn()
    {
        // Audit 99 is not inserted and gives 8600.
        assertFails(8600, s_server.run(IxnType.MEMUNDO, 99L));
        // Audit 5 is the ENTMNGMEM (ixnrecno 7); it fails with 8670 and names that code in the
        // error text.
        IxnSvc ixn = s_server.run(IxnType.MEMUNDO, 5L);
        assertFails(8670, ixn);
        assertTrue(ixn.getErrText().contains("ENTMNGMEM"), ixn.getErrText());
        // Audit 11 is the MEMDELETE and gives 8665; audit 9 has no member rows and gives 8666.
        assertFails(8665, s_server.run(IxnType.MEMUNDO, 11L));
        assertFails(8666, s_server.run(IxnType.MEMUNDO, 9L));
        // Audit 10 points only at member 99, which has no head row, and gives 8667; audit 2
        // created member 1, which audit 4 modified later, and gives 8668.
        assertFails(8667, s_server.run(IxnType.MEMUNDO, 10L));
        assertFails(8668, s_server.run(IxnType.MEMUNDO, 2L));
        // member 2 was made by audit 3: dropped through the native engine, which is not present
        assertFails(MPIJNI.NO_ENGINE_SMT, s_server.run(IxnType.MEMUNDO, 3L));
    }

    @Test
    void memUnPutTakesOnlyPutsAndReplaysThroughTheNativeStandIn()
    {
        // Audit 99 is not inserted and gives 8600; audit 8 is the DICPUT (ixnrecno 6), not a
        // member put, and gives 8664.
        assertFails(8600, s_server.run(IxnType.MEMUNPUT, 99L));
        assertFails(8664, s_server.run(IxnType.MEMUNPUT, 8L));
        // member 1 changed by audit 4: its state is read back through the native MEMGET
        assertFails(MPIJNI.NO_ENGINE_SMT, s_server.run(IxnType.MEMUNPUT, 4L));
    }
}
