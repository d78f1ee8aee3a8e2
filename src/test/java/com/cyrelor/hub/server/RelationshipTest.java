package com.cyrelor.hub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import madison.mpi.EntIque;
import madison.mpi.ErrCode;
import madison.mpi.IxnSvc;
import madison.mpi.IxnType;
import madison.mpi.KeyType;
import madison.mpi.MemRowList;
import madison.mpi.RelAttrBean;
import madison.mpi.RelLink;
import madison.mpi.RelXtsk;
import madison.mpi.RelXtskCriteria;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cyrelor.hub.engine.service.BaseIxnSvcExt;
import com.cyrelor.hub.relationship.RelLinkerLogicImpl;
import com.cyrelor.hub.relationship.SyncRelLinker;
import com.cyrelor.hub.relationship.SyncRelLinkerLogicImpl;
import com.cyrelor.hub.system.MPIJNI;

/**
 * The relationship interactions and the linker on the started server. Entity types "id" (persons,
 * source 1) and "org" (source 2); EMPLOYS (1) links org to id, one org per person, tasks and history
 * on, every person needs an org, rule: an org member whose query value is a person's id number;
 * PARENT (2) links id to id. The input queue manager runs queued rows of both through the linker (the
 * entity work manager is off); the output queue is not worked.
 */
public class RelationshipTest
{
    private static HubTestServer s_server;

    @BeforeAll
    static void start() throws Exception
    {
        Properties config = new Properties();
        config.setProperty("queueManager.enabled", "true");
        config.setProperty("queueManager.input.entTypes", "id,org");
        config.setProperty("queueManager.input.pollSeconds", "0.2");
        config.setProperty("queueManager.input.purgeSeconds", "0.1");
        config.setProperty("queueManager.output.enabled", "false");
        config.setProperty("entWrkMgr.enabledFlag", "false");
        config.setProperty("jms.broker.enabled", "false");
        s_server = HubTestServer.start(config, "INSERT INTO mpi_memtype (memtypeno, memtype) VALUES (2, 'ORG')",
            "INSERT INTO mpi_enttype (enttypeno, enttype, memtypeno) VALUES (2, 'org', 2)",
            "INSERT INTO mpi_srchead (srcrecno, srccode, memtypeno) VALUES (2, 'ORGSRC', 2)",
            "CREATE TABLE mpi_entlink_org (LIKE mpi_entlink_id INCLUDING ALL)",
            "CREATE TABLE mpi_entoque_org (LIKE mpi_entoque_id INCLUDING ALL)",
            "INSERT INTO mpi_reltype (reltypeno, reltype, hashistory, enttypenoleft, enttypenoright, relusrflag, relengflag,"
                + " isdirected, isrequiredleft, multiplicity, enabletasks) VALUES (1, 'EMPLOYS', 'Y', 2, 1, 'N', 'Y', 'Y', 'Y', '1', 'Y'),"
                + " (2, 'PARENT', 'N', 1, 1, 'N', 'Y', 'Y', 'N', 'M', 'N')",
            "INSERT INTO mpi_relrule (reltypeno, ruleno, srcrecnoleft, srcrecnoright) VALUES (1, 1, 2, 1)",
            "INSERT INTO mpi_relsegattr (relattrrecno, reltypeno, attrcode, segcode) VALUES (1, 1, 'ROLE', 'RELATTR')");
    }

    @AfterAll
    static void stop() throws Exception
    {
        s_server.stop();
    }

    /** Persons (source 1, entity type id) and orgs (source 2, entity type org): memRecno, id number, entRecno. */
    private static void members(long... memEnt) throws SQLException
    {
        for (int i = 0; i < memEnt.length; i += 3)
        {
            String type = memEnt[i + 2] < 200 ? "id" : "org";
            int src = memEnt[i + 2] < 200 ? 1 : 2;
            s_server.sql("INSERT INTO mpi_memhead (memrecno, srcrecno, memidnum) VALUES (" + memEnt[i] + ", " + src + ", 'M" + memEnt[i + 1] + "')",
                "INSERT INTO mpi_entlink_" + type + " (memrecno, srcrecno, curentrecno) VALUES (" + memEnt[i] + ", " + src + ", " + memEnt[i + 2] + ")");
        }
    }

    private static long count(String query) throws SQLException
    {
        return Long.parseLong(s_server.rows(query).get(0));
    }

    @SuppressWarnings("unchecked")
    private static <T> T result(IxnSvc ixn)
    {
        assertEquals(ErrCode.OK, ixn.getErrCode(), ixn.getErrText());
        return (T) ixn.getResultArgsExt();
    }

    private static RelLink link(int relTypeno, long left, long right)
    {
        RelLink link = new RelLink();
        link.setRelTypeno(relTypeno);
        link.setEntRecnoLeft(left);
        link.setEntRecnoRight(right);
        return link;
    }

    /** RELPUT of a new link with an attribute (and its creation-rule task), RELGET, a duplicate, an update kept in history. */
    @Test
    void putAndGetLinks() throws Exception
    {
        RelLink link = link(1, 201, 101);
        RelAttrBean role = new RelAttrBean("RELATTR");
        role.setRelSeqno(1);
        role.setString("attrval", "manager");
        link.addRelAttrBean("ROLE", role);
        List<RelLink> put = result(s_server.call(IxnType.RELPUT, Arrays.asList(link)));
        long relLinkno = put.get(0).getRelLinkno();
        assertTrue(relLinkno > 0);
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_relxtsk WHERE tsktypeno = 9 AND side = 'R' AND recno = 101"));

        List<RelLink> got = result(s_server.call(IxnType.RELGET, Arrays.asList(relLinkno)));
        assertEquals(1, got.size());
        assertEquals(201, got.get(0).getEntRecnoLeft());
        assertEquals(101, got.get(0).getEntRecnoRight());
        assertEquals("N", got.get(0).getRelFlag());
        assertEquals("manager", got.get(0).getRelAttrBeans("ROLE").get(0).getString("attrval"));

        IxnSvc dup = s_server.call(IxnType.RELPUT, Arrays.asList(link(1, 201, 101)));
        assertEquals(ErrCode.EEXISTS, dup.getErrCode());
        assertEquals(8208, dup.getSmtErrCode());

        got.get(0).setRelFlag("Y");
        got.get(0).getRelAttrBeans("ROLE").get(0).setString("attrval", "director");
        result(s_server.call(IxnType.RELPUT, got));
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_rellink_hist WHERE rellinkno = " + relLinkno + " AND relflag = 'N' AND hstaction = 'U'"));
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_rellink WHERE rellinkno = " + relLinkno + " AND relflag = 'Y'"));
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_relattr_hist WHERE rellinkno = " + relLinkno + " AND attrval = 'manager'"));
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_relattr WHERE rellinkno = " + relLinkno + " AND attrval = 'director'"));
        // a second update queues output rows of its own (its audit number, RELUPD)
        got = result(s_server.call(IxnType.RELGET, Arrays.asList(relLinkno)));
        got.get(0).getRelAttrBeans("ROLE").get(0).setString("attrval", "owner");
        result(s_server.call(IxnType.RELPUT, got));
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_relattr WHERE rellinkno = " + relLinkno + " AND attrval = 'owner'"));
        assertEquals(Arrays.asList("RELCRE", "RELUPD", "RELUPD"), s_server.rows("SELECT wrkcode FROM mpi_entoque_id WHERE memrecno = -101 ORDER BY wrkcode"));

        // beans replaced (set), added (addAll) and removed (removeAll) in a read link's list are written
        got = result(s_server.call(IxnType.RELGET, Arrays.asList(relLinkno)));
        List<RelAttrBean> roles = got.get(0).getRelAttrBeans("ROLE");
        roles.set(0, new RelAttrBean("RELATTR"));
        roles.addAll(Arrays.asList(new RelAttrBean("RELATTR")));
        for (int i = 0; i < 2; i++)
        {
            roles.get(i).setRelSeqno(i + 2);
            roles.get(i).setString("attrval", "chair" + i);
        }
        result(s_server.call(IxnType.RELPUT, got));
        String attrvals = "SELECT attrval FROM mpi_relattr WHERE rellinkno = " + relLinkno + " ORDER BY relseqno";
        assertEquals(Arrays.asList("chair0", "chair1"), s_server.rows(attrvals));
        got = result(s_server.call(IxnType.RELGET, Arrays.asList(relLinkno)));
        roles = got.get(0).getRelAttrBeans("ROLE");
        roles.removeAll(Arrays.asList(roles.get(0)));
        result(s_server.call(IxnType.RELPUT, got));
        assertEquals(Arrays.asList("chair1"), s_server.rows(attrvals));

        // a duplicate written meanwhile by another transaction is found when RELPUT commits
        Connection other = s_server.db();
        other.setAutoCommit(false);
        other.createStatement().execute("INSERT INTO mpi_rellink (rellinkno, reltypeno, entrecnoleft, entrecnoright) VALUES (9100, 1, 202, 102)");
        CompletableFuture<IxnSvc> race = CompletableFuture.supplyAsync(() -> s_server.call(IxnType.RELPUT, Arrays.asList(link(1, 202, 102))));
        Thread.sleep(1000);
        other.commit();
        other.close();
        assertEquals(ErrCode.EEXISTS, race.get().getErrCode());
        assertEquals(8201, race.get().getSmtErrCode());

        RelLink missing = link(1, 201, 101);
        missing.setRelLinkno(relLinkno + 1000);
        assertEquals(8207, s_server.call(IxnType.RELPUT, Arrays.asList(missing)).getSmtErrCode());
    }

    /** One RELPUT of two new links sharing an entity, one of a small hierarchy: each entity's output row is queued once. */
    @Test
    void putLinksSharingAnEntity() throws SQLException
    {
        result(s_server.call(IxnType.RELPUT, Arrays.asList(link(2, 181, 182), link(2, 181, 183))));
        result(s_server.call(IxnType.RELPUT, Arrays.asList(link(2, 184, 185), link(2, 185, 186))));
        assertEquals(2, count("SELECT COUNT(*) FROM mpi_rellink WHERE reltypeno = 2 AND entrecnoleft = 181"));
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_rellink WHERE reltypeno = 2 AND entrecnoleft = 185 AND entrecnoright = 186"));
        assertEquals(Arrays.asList("-181", "-182", "-183", "-184", "-185", "-186"), s_server.rows(
            "SELECT memrecno FROM mpi_entoque_id WHERE memrecno BETWEEN -186 AND -181 AND wrkcode = 'RELCRE' ORDER BY memrecno DESC"));
    }

    /** RELSEARCH, RELSEARCHCOUNT (entity numbers given as Integer too) and RELPATHTOROOT with its loop and two-parent errors. */
    @Test
    void searchCountAndPathToRoot() throws SQLException
    {
        s_server.sql("INSERT INTO mpi_rellink (rellinkno, reltypeno, entrecnoleft, entrecnoright) VALUES"
            + " (9001, 2, 111, 112), (9002, 2, 112, 114)");
        Map<Long, List<RelLink>> found = result(s_server.call(IxnType.RELSEARCH, new ArrayList<Object>(Arrays.asList(111L, 112L)), "B", 2));
        assertEquals(1, found.get(111L).size());
        assertEquals(2, found.get(112L).size());
        Map<Long, Long> counts = result(s_server.call(IxnType.RELSEARCHCOUNT, new ArrayList<Object>(Arrays.asList(112, 114, 113)), "B", 2));
        assertEquals(Long.valueOf(2), counts.get(112L));
        assertEquals(Long.valueOf(1), counts.get(114L));
        assertEquals(Long.valueOf(0), counts.get(113L));
        assertEquals(8618, s_server.call(IxnType.RELSEARCH, Arrays.asList(111L), "X", 2).getSmtErrCode());

        assertEquals(Arrays.asList(114L, 112L, 111L), result(s_server.call(IxnType.RELPATHTOROOT, 114L, 2)));
        s_server.sql("INSERT INTO mpi_rellink (rellinkno, reltypeno, entrecnoleft, entrecnoright) VALUES (9003, 2, 114, 111)");
        assertEquals(8276, s_server.call(IxnType.RELPATHTOROOT, 114L, 2).getSmtErrCode());
        s_server.sql("INSERT INTO mpi_rellink (rellinkno, reltypeno, entrecnoleft, entrecnoright) VALUES (9004, 2, 113, 112)");
        assertEquals(8277, s_server.call(IxnType.RELPATHTOROOT, 112L, 2).getSmtErrCode());
    }

    /** RELMOVE of a link's left end, RELDELETE by ends and by number, and the errors of unknown types and links. */
    @Test
    void moveAndDeleteLinks() throws SQLException
    {
        List<RelLink> put = result(s_server.call(IxnType.RELPUT, Arrays.asList(link(1, 221, 121))));
        RelLink moved = result(s_server.call(IxnType.RELMOVE, 221L, 121L, 1, put.get(0).getRelLinkno(), "R", 222L));
        assertEquals(222, moved.getEntRecnoLeft());
        assertEquals(121, moved.getEntRecnoRight());
        assertEquals(0, count("SELECT COUNT(*) FROM mpi_rellink WHERE entrecnoleft = 221"));

        List<Long> deleted = result(s_server.call(IxnType.RELDELETE, null, 1, 222L, 121L));
        assertEquals(Arrays.asList(moved.getRelLinkno()), deleted);
        assertEquals(0, count("SELECT COUNT(*) FROM mpi_rellink WHERE entrecnoright = 121"));
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_rellink_hist WHERE rellinkno = " + moved.getRelLinkno() + " AND hstaction = 'D'"));

        assertEquals(8675, s_server.call(IxnType.RELDELETE, null, 1, 222L, 121L).getSmtErrCode());
        assertEquals(8674, s_server.call(IxnType.RELDELETE, null, 77, 222L, 121L).getSmtErrCode());
        assertEquals(8252, s_server.call(IxnType.RELDELETE, Arrays.asList(moved.getRelLinkno()), null, null, null).getSmtErrCode());
    }

    /** RELTSKRESOLVE (new and update), RELTSKGET, RELTSKSEARCH by key type and entity type, RELTSKDELETE. */
    @Test
    void relationshipTasks()
    {
        RelXtsk task = new RelXtsk();
        task.setTskTypeno(11);
        task.setTskStatno(1);
        task.setRelTypeno(1);
        task.setSide("R");
        task.setRecno(131);
        List<RelXtsk> saved = result(s_server.call(IxnType.RELTSKRESOLVE, Arrays.asList(task)));
        long tskRecno = saved.get(0).getTskRecno();
        assertTrue(tskRecno > 0);

        RelXtskCriteria criteria = new RelXtskCriteria();
        criteria.setKeyType(KeyType.ENTRECNO.toInt());
        criteria.setEntType("id");
        criteria.setTskTypenos(Arrays.asList(11));
        assertTrue(tskRecnos(result(s_server.call(IxnType.RELTSKSEARCH, criteria))).contains(tskRecno));
        criteria.setEntType("org");
        assertFalse(tskRecnos(result(s_server.call(IxnType.RELTSKSEARCH, criteria))).contains(tskRecno));

        saved.get(0).setTskStatno(2);
        result(s_server.call(IxnType.RELTSKRESOLVE, saved));
        List<RelXtsk> got = result(s_server.call(IxnType.RELTSKGET, Arrays.asList(tskRecno)));
        assertEquals(2, got.get(0).getTskStatno());

        result(s_server.call(IxnType.RELTSKDELETE, Arrays.asList(tskRecno)));
        assertTrue(((List<?>) result(s_server.call(IxnType.RELTSKGET, Arrays.asList(tskRecno)))).isEmpty());
    }

    private static List<Long> tskRecnos(List<RelXtsk> tasks)
    {
        List<Long> tskRecnos = new ArrayList<Long>();
        for (RelXtsk task : tasks)
        {
            tskRecnos.add(task.getTskRecno());
        }
        return tskRecnos;
    }

    /**
     * Queues a row of the member (owner "new") in mpi_entique_<type> and waits until the server's input queue manager has
     * worked and deleted it.
     */
    private static void queue(long memRecno, long entRecno, String wrkCode, long audRecno) throws Exception
    {
        String type = entRecno < 200 ? "id" : "org";
        int src = entRecno < 200 ? 1 : 2;
        s_server.sql("INSERT INTO mpi_entique_" + type + " (memrecno, audrecno, entrecno, srcrecno, enttypeno, usrrecno, wrkcode, wrkowner)"
            + " VALUES (" + memRecno + ", " + audRecno + ", " + entRecno + ", " + src + ", " + src + ", 1, '" + wrkCode + "', 'new')");
        assertEquals("", s_server.await("SELECT wrkowner FROM mpi_entique_" + type + " WHERE memrecno = " + memRecno, ""));
    }

    /**
     * The linker on rows the input queue manager claims (rows of other owners stay): missing-link and multiplicity
     * tasks, rule links made and removed, the drop of an entity.
     */
    @Test
    void queuedMemberChangesRelink() throws Exception
    {
        members(41, 41, 141, 42, 42, 241, 43, 43, 242);
        s_server.sql("INSERT INTO mpi_entique_id (memrecno, audrecno, entrecno, srcrecno, enttypeno, usrrecno, wrkcode, wrkowner)"
            + " VALUES (44, 499, 144, 1, 1, 1, 'MEMCRE', 'other')");
        String links = "SELECT COUNT(*) FROM mpi_rellink WHERE reltypeno = 1 AND entrecnoright = 141";

        queue(41, 141, "MEMCRE", 500);
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_relxtsk WHERE tsktypeno = 11 AND side = 'R' AND recno = 141"));
        s_server.sql("INSERT INTO mpi_memqryd (memrecno, qryrole, qryval, srcrecno) VALUES (42, 0, 'M41', 2)");
        queue(41, 141, "MEMUPD", 501);
        assertEquals(1, count(links + " AND entrecnoleft = 241 AND rulerecno = 1 AND relflag = 'Y' AND caudrecno = 501"));

        // seen from the org, the rule asks for a person whose query value is the org's id number
        s_server.sql("INSERT INTO mpi_memqryd (memrecno, qryrole, qryval, srcrecno) VALUES (43, 0, 'M41', 2), (41, 0, 'M43', 1)");
        // the org's new link gives the person a second org: the link is marked and the person gets a task
        queue(43, 242, "MEMUPD", 502);
        assertEquals(1, count(links + " AND entrecnoleft = 242 AND rulerecno = -1"));
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_relxtsk WHERE tsktypeno = 10 AND side = 'R' AND recno = 141"));

        s_server.sql("DELETE FROM mpi_memqryd WHERE memrecno = 43 OR qryval = 'M43'");
        queue(41, 141, "MEMUPD", 503);
        assertEquals(1, count(links));

        s_server.sql("UPDATE mpi_memhead SET memstat = 'D' WHERE memrecno = 41");
        queue(41, 141, "X", 504);
        assertEquals(0, count(links));
        assertEquals(0, count("SELECT COUNT(*) FROM mpi_relxtsk WHERE recno = 141"));
        assertEquals(Arrays.asList("other"), s_server.rows("SELECT wrkowner FROM mpi_entique_id WHERE memrecno = 44"));
    }

    /**
     * REFERS (3) links persons by a rule on attribute ATTR field attrval, whose query role 10001 the dictionary's
     * dvdxstd gives: a query value naming no person gives an invalid-reference task, one naming a person a link.
     */
    @Test
    void queryRoleGivesInvalidReferenceAndLink() throws Exception
    {
        members(61, 61, 161, 62, 62, 162);
        s_server.sql("INSERT INTO mpi_dvdxstd (dvdcode, dvdseqno, attrcode, fldargs, stdrole1) VALUES ('PERDVD', 10001, 'ATTR', 'attrval', 10001)",
            "INSERT INTO mpi_reltype (reltypeno, reltype, enttypenoleft, enttypenoright, relengflag, enabletasks) VALUES (3, 'REFERS', 1, 1, 'Y', 'Y')",
            "INSERT INTO mpi_relrule (reltypeno, ruleno, srcrecnoleft, attrrecnoleft, fldleft, isrefleft, srcrecnoright) VALUES (3, 1, 1, 1, 'attrval', 'Y', 1)",
            "INSERT INTO mpi_memqryd (memrecno, qryrole, qryval, srcrecno) VALUES (61, 10001, 'M99', 1)");
        s_server.server.getMetadataCache().refresh();
        queue(61, 161, "MEMUPD", 701);
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_relxtsk WHERE reltypeno = 3 AND tsktypeno = 12 AND side = 'L' AND recno = 61"));

        s_server.sql("UPDATE mpi_memqryd SET qryval = 'M62' WHERE memrecno = 61");
        queue(61, 161, "MEMUPD", 702);
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_rellink WHERE reltypeno = 3 AND entrecnoleft = 161 AND entrecnoright = 162"));
    }

    /** SPONSORS (4), org to person, has a rule with no org source: an org's change is linked by the other types' rules. */
    @Test
    void ruleWithoutSourceOnTheProcessedSide() throws Exception
    {
        members(71, 71, 171, 72, 72, 271);
        s_server.sql("INSERT INTO mpi_reltype (reltypeno, reltype, enttypenoleft, enttypenoright, relengflag) VALUES (4, 'SPONSORS', 2, 1, 'Y')",
            "INSERT INTO mpi_relrule (reltypeno, ruleno, srcrecnoright) VALUES (4, 1, 1)",
            "INSERT INTO mpi_memqryd (memrecno, qryrole, qryval, srcrecno) VALUES (71, 0, 'M72', 1)");
        s_server.server.getMetadataCache().refresh();
        queue(72, 271, "MEMUPD", 711);
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_rellink WHERE reltypeno = 1 AND entrecnoleft = 271 AND entrecnoright = 171"));
    }

    /**
     * CITES (5) pairs persons whose query values of role 10002 match: a person with such a value naming no one gets an
     * invalid-reference task, a person without one none.
     */
    @Test
    void bothSidesRuleFlagsOnlyMembersWithQueryValues() throws Exception
    {
        members(91, 91, 191, 92, 92, 192);
        s_server.sql("INSERT INTO mpi_dvdxstd (dvdcode, dvdseqno, attrcode, fldargs, stdrole1) VALUES ('PERDVD', 10002, 'ATTR', 'cites', 10002)",
            "INSERT INTO mpi_reltype (reltypeno, reltype, enttypenoleft, enttypenoright, relengflag, isdirected, enabletasks) VALUES (5, 'CITES', 1, 1, 'Y', 'N', 'Y')",
            "INSERT INTO mpi_relrule (reltypeno, ruleno, srcrecnoleft, attrrecnoleft, fldleft, isrefleft, srcrecnoright, attrrecnoright, fldright)"
                + " VALUES (5, 1, 1, 1, 'cites', 'Y', 1, 1, 'cites')",
            "INSERT INTO mpi_memqryd (memrecno, qryrole, qryval, srcrecno) VALUES (92, 10002, 'M99', 1)");
        s_server.server.getMetadataCache().refresh();
        queue(91, 191, "MEMUPD", 721);
        queue(92, 192, "MEMUPD", 722);
        assertEquals(Arrays.asList("92"), s_server.rows("SELECT recno FROM mpi_relxtsk WHERE reltypeno = 5 AND tsktypeno = 12"));
    }

    /** The linker of the native engine's callback, wired as the start wires it, run on an ENTMNGMEM reply carrying an ENTIQUE row. */
    @Test
    void syncLinkerLinksTheQueuedMember() throws Exception
    {
        members(51, 51, 151, 52, 52, 251);
        s_server.sql("INSERT INTO mpi_memqryd (memrecno, qryrole, qryval, srcrecno) VALUES (52, 0, 'M51', 2)");
        SyncRelLinkerLogicImpl syncLogic = new SyncRelLinkerLogicImpl();
        syncLogic.setRelLinker(((RelLinkerLogicImpl) s_server.server.getRelLinkerLogic()).getRelLinker());
        SyncRelLinker syncRelLinker = new SyncRelLinker();
        syncRelLinker.setMetadataCache(s_server.server.getMetadataCache());
        syncRelLinker.setRelLinkerLogic(syncLogic);
        syncRelLinker.setRetryCount(3);
        syncRelLinker.setPostCallbackLogic(s_server.server.getPostCallbackLogic());

        EntIque entIque = new EntIque(51, 151);
        entIque.setSrcRecno(1);
        entIque.setEntTypeno(1);
        entIque.setUsrRecno(1);
        entIque.setAudRecno(601);
        entIque.setWrkCode("MEMUPD");
        BaseIxnSvcExt reply = new BaseIxnSvcExt(s_server.ctx(), IxnType.ENTMNGMEM);
        MemRowList out = new MemRowList();
        out.addRow(entIque);
        reply.setOutMemRowList(out);
        long msgP = MPIJNI.initMsg();
        try
        {
            assertTrue(MPIJNI.setMsgBytes(msgP, reply.encodeServerIxn()));
            assertTrue(syncRelLinker.executeSyncIxn(0L, msgP));
        }
        finally
        {
            MPIJNI.destroyMsg(msgP);
        }
        assertEquals(1, count("SELECT COUNT(*) FROM mpi_rellink WHERE reltypeno = 1 AND entrecnoleft = 251 AND entrecnoright = 151"));
    }
}
