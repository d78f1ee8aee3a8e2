/*
 * Starts a test server with users system and clerk, a member, an identity and an entity task type,
 * members 101 (source 1) and 102 (source 2) with tasks on both, and tags on those tasks. It then
 * runs task search, count and put-by-criteria from clients, each restricted to entity type 1.
 * Search uses IxnTskSearch. Count and put go through ExtIxn, which passes its arguments as
 * extended args and reads the answer from getResultArgsExt.
 */
package com.cyrelor.hub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Map;

import madison.mpi.Context;
import madison.mpi.EntXtsk;
import madison.mpi.IdtXtsk;
import madison.mpi.IxnSvc;
import madison.mpi.IxnTskSearch;
import madison.mpi.IxnType;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.MemXtsk;
import madison.mpi.TskCountCriteria;
import madison.mpi.TskCriteria;
import madison.mpi.TskSearchCountResult;
import madison.mpi.TskSearchCriteria;
import madison.mpi.XtskRow;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** TSKSEARCH, TSKSEARCHCOUNT and TSKPUTBYCRITERIA from a client, on member, identity and entity tasks of entity type "id". */
public class TaskInteractionsTest
{
    /**
     * Shared by all tests; the put test changes task owners in its tables.
     */
    private static HubTestServer s_server;

    /** An interaction with extended arguments (TSKSEARCHCOUNT and TSKPUTBYCRITERIA have no client class). */
    static class ExtIxn extends IxnSvc
    {
        ExtIxn(Context ctx, IxnType type, Object... args)
        {
            super(ctx, type);
            // The varargs become the interaction's extended arguments, in the order the server
            // expects for the interaction type.
            setArgsExt(args);
        }

        boolean execute()
        {
            // run gets fresh empty input and output row lists; the answer is read from the
            // extended result args, not from these lists.
            m_inpMemRowList = new MemRowList();
            m_outMemRowList = new MemRowList();
            return run(null);
        }
    }

    @BeforeAll
    static void start() throws Exception
    {
        // user clerk in group clerks, which may read MEMHEAD of source 1 (HUB) only; member 102 is of source 2 (CRM)
        Properties extra = HubTestServer.users("user.system=system\nuser.clerk=pc\ngroup.system=system\ngroup.clerks=clerk\n");
        // Identity task 2001 has one row per member, 101 and 102. Tag 4 on task 1002 has status X.
        s_server = HubTestServer.start(extra, "INSERT INTO mpi_tsktype (tsktypeno, tsktype, tskkind) VALUES (1, 'Duplicate', 'M'), (2, 'Overlay', 'I'), (3, 'Review', 'E')",
            "INSERT INTO mpi_srchead (srcrecno, srccode, memtypeno) VALUES (2, 'CRM', 1)",
            "INSERT INTO mpi_memhead (memrecno, srcrecno, memidnum) VALUES (101, 1, 'A'), (102, 2, 'B')",
            "INSERT INTO mpi_memxtsk (tskrecno, memrecno, tsktypeno, tskstatno, srcrecno, ownertype, ownerrecno, recctime) VALUES"
                + " (1001, 101, 1, 1, 1, 'U', 1, now()), (1002, 102, 1, 1, 2, 'G', 1, now())",
            "INSERT INTO mpi_idtxtsk (tskrecno, memrecno, tsktypeno, tskstatno, srcrecno, ownertype, ownerrecno, recctime) VALUES"
                + " (2001, 101, 2, 1, 1, 'U', 1, now()), (2001, 102, 2, 1, 2, 'U', 1, now())",
            "INSERT INTO mpi_grphead (grprecno, grpname) VALUES (2, 'clerks')",
            "INSERT INTO mpi_usrhead (usrrecno, usrlogin) VALUES (2, 'clerk')",
            "INSERT INTO mpi_grpxixn (grprecno, ixnrecno) VALUES (2, 43)",
            "INSERT INTO mpi_grpxseg (grprecno, segrecno, srcrecno, segperm) VALUES (2, 19, 1, 'R')",
            "INSERT INTO mpi_entxtsk_id (tskrecno, memrecno, entrecno, curentrecno, enttypeno, tsktypeno, tskstatno, srcrecno, recctime)"
                + " VALUES (3001, 101, 501, 501, 1, 3, 1, 1, now())",
            "INSERT INTO mpi_tag (tagrecno, tagtypeno, tagstat, tskrecno) VALUES (1, 7, 'A', 1001), (2, 8, 'A', 2001), (3, 7, 'A', 3001), (4, 7, 'X', 1002)");
    }

    @AfterAll
    static void stop() throws Exception
    {
        s_server.stop();
    }

    private static <T extends TskCriteria> T criteria(T criteria)
    {
        // Limits any criteria subclass to entity type 1 and returns it, so it can be built inline.
        criteria.setEntTypenos(new ArrayList<Integer>(Arrays.asList(1)));
        return criteria;
    }

    @Test
    @SuppressWarnings("unchecked")
    void searchReturnsTasksOfAllKindsWithTheirHeads()
    {
        Context ctx = s_server.ctx();
        IxnTskSearch search = new IxnTskSearch(ctx);
        search.setArgsExt(new Object[] { criteria(new TskSearchCriteria()) });
        assertTrue(search.execute(new MemRowList(), new MemRowList()), search.getErrText());
        Map<Integer, List<MemRow>> result = (Map<Integer, List<MemRow>>) search.getResultArgsExt();
        // Key 0 holds member and identity tasks, each preceded by its member head; key 1 holds
        // entity tasks in the same head-then-task layout.
        List<MemRow> members = result.get(0);
        assertEquals(8, members.size());
        // Pairs of member recno and task recno: member tasks 1001 and 1002, then identity task
        // 2001 once per member.
        long[] expected = { 101, 1001, 102, 1002, 101, 2001, 102, 2001 };
        for (int i = 0; i < members.size(); i += 2)
        {
            assertEquals(expected[i], ((MemHead) members.get(i)).getMemRecno());
            // The first two pairs must be MemXtsk and the last two IdtXtsk; the casts fail
            // otherwise.
            assertEquals(expected[i + 1], (i < 4 ? (MemXtsk) members.get(i + 1) : (IdtXtsk) members.get(i + 1)).getTskRecno());
        }
        assertEquals("Duplicate", ((MemXtsk) members.get(1)).getTskType());
        // Owner U 1 of task 1001 comes back as the user name.
        assertEquals("system", ((MemXtsk) members.get(1)).getOwnerName());
        EntXtsk entTask = (EntXtsk) result.get(1).get(1);
        assertEquals(3001, entTask.getTskRecno());
        assertEquals(501, entTask.getEntRecno());
        assertEquals("id", entTask.getEntType());

        // a negative limit means no limit
        TskSearchCriteria unlimited = criteria(new TskSearchCriteria());
        unlimited.setMaxResults(-1);
        search.setArgsExt(new Object[] { unlimited });
        assertTrue(search.execute(new MemRowList(), new MemRowList()), search.getErrText());
        assertEquals(8, ((Map<Integer, List<MemRow>>) search.getResultArgsExt()).get(0).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aGroupGrantedMemHeadForOneSourceSeesThatSourcesTasks()
    {
        // A separate connection as clerk; the finally block disconnects it even when an assertion
        // fails.
        Context ctx = new Context("localhost", s_server.port, "clerk", "pc");
        try
        {
            IxnTskSearch search = new IxnTskSearch(ctx);
            search.setArgsExt(new Object[] { criteria(new TskSearchCriteria()) });
            assertTrue(search.execute(new MemRowList(), new MemRowList()), search.getErrText());
            Map<Integer, List<MemRow>> result = (Map<Integer, List<MemRow>>) search.getResultArgsExt();
            List<Long> recnos = new ArrayList<Long>();
            for (int entTypeno : Arrays.asList(0, 1))
            {
                for (MemRow row : result.get(entTypeno))
                {
                    // Each row is either a member head or a task row, so the list keeps their
                    // order.
                    recnos.add(row instanceof MemHead ? ((MemHead) row).getMemRecno() : ((XtskRow) row).getTskRecno());
                }
            }
            // member 101 of source 1 with its member, identity and entity tasks; none of member 102 of source 2
            assertEquals(Arrays.asList(101L, 1001L, 101L, 2001L, 101L, 3001L), recnos);
        }
        finally
        {
            ctx.disconnect();
        }
    }

    @Test
    void countGivesTasksAndTagsPerEntityType()
    {
        Context ctx = s_server.ctx();
        TskCountCriteria criteria = criteria(new TskCountCriteria());
        criteria.setReturnTagCounts(true);
        ExtIxn count = new ExtIxn(ctx, IxnType.TSKSEARCHCOUNT, criteria);
        assertTrue(count.execute(), count.getErrText());
        TskSearchCountResult result = (TskSearchCountResult) count.getResultArgsExt();
        // Entity type 0 counts 3: member tasks 1001 and 1002 and identity task 2001 once; entity
        // type 1 counts task 3001.
        assertEquals(Long.valueOf(3), result.getTskCounts().get(0));
        assertEquals(Long.valueOf(1), result.getTskCounts().get(1));
        // Tags 1 and 4 are both type 7 on member tasks, but only one is counted, so tag 4 with
        // status X is left out.
        assertEquals(Long.valueOf(1), result.getTagCounts().get(0).get(7));
        assertEquals(Long.valueOf(1), result.getTagCounts().get(0).get(8));
        assertEquals(Long.valueOf(1), result.getTagCounts().get(1).get(7));
    }

    @Test
    void putByCriteriaSetsTheOwner() throws Exception
    {
        Context ctx = s_server.ctx();
        // Each case holds owner type, owner recno and expected error: owner type X, user 99 and
        // group 99.
        for (Object[] bad : new Object[][] { { "X", 1, 8406 }, { "U", 99, 8404 }, { "G", 99, 8405 } })
        {
            ExtIxn put = new ExtIxn(ctx, IxnType.TSKPUTBYCRITERIA, criteria(new TskCriteria()), 0, bad[0], bad[1]);
            assertFalse(put.execute());
            assertEquals(bad[2], put.getSmtErrCode());
        }
        ExtIxn put = new ExtIxn(ctx, IxnType.TSKPUTBYCRITERIA, criteria(new TskCriteria()), 0, "G", 1);
        assertTrue(put.execute(), put.getErrText());
        assertEquals(Long.valueOf(4), put.getResultArgsExt()); // 1001, 2001 (two members) and 3001
        // Five rows: the four just updated plus task 1002, which was seeded with owner G 1.
        assertEquals(Arrays.asList("5"), s_server.rows("SELECT count(*) FROM (SELECT ownertype, ownerrecno FROM mpi_memxtsk"
            + " UNION ALL SELECT ownertype, ownerrecno FROM mpi_idtxtsk UNION ALL SELECT ownertype, ownerrecno FROM mpi_entxtsk_id) o"
            + " WHERE ownertype = 'G' AND ownerrecno = 1"));
        // The previous owner U 1 is kept on the task, and maudrecno is set to a positive value.
        assertEquals(Arrays.asList("U 1 t"), s_server.rows("SELECT prevownertype, prevownerrecno, maudrecno > 0 FROM mpi_memxtsk WHERE tskrecno = 1001"));
    }
}
