/*
 * Runs USRGETINFO and GRPGETINFO through a client Context against a hub test server. Its user
 * registry holds system, alice, bob and carol in the groups system, sales, audit and ghost, while
 * the dictionary tables know only groups sales (2) and audit (3) and users alice (2) and bob (3).
 * GetInfo builds a client interaction from a segment filter and an optional input row; run
 * connects as one user, executes it and disconnects; rows flattens the reply into sorted keys for
 * comparison. The seeded GRPXSEG rows decide which segments each group may read, and the GRPXIXN
 * rows mix active and inactive statuses, so the assertions show rows filtered by both.
 */
package com.cyrelor.hub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import madison.mpi.Context;
import madison.mpi.DicRowList;
import madison.mpi.ErrCode;
import madison.mpi.GrpHead;
import madison.mpi.GrpXixn;
import madison.mpi.GrpXseg;
import madison.mpi.IxnSvc;
import madison.mpi.IxnType;
import madison.mpi.Row;
import madison.mpi.RowIterator;
import madison.mpi.UsrHead;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * USRGETINFO and GRPGETINFO against the started server: two dictionary groups (sales, audit), users alice and
 * bob in the dictionary, carol only in the user registry.
 */
public class UsersTest
{
    private static HubTestServer s_server;

    /** USRGETINFO / GRPGETINFO from a client, with an optional input row. */
    static class GetInfo extends IxnSvc
    {
        /**
         * The record-status filter "A" is why the inactive GrpXixn 2/11 never appears in a reply.
         * The input list is created even without a row, and such a call returns the caller's own
         * user row.
         */
        GetInfo(IxnType type, String segCodes, Row inpRow)
        {
            super(null, type);
            setSegCodeFilter(segCodes);
            setRecStatFilter("A");
            m_inpDicRowList = new DicRowList();
            if (inpRow != null)
            {
                m_inpDicRowList.addRow(inpRow);
            }
            m_outDicRowList = new DicRowList();
        }

        /**
         * The caller's context goes into the inherited m_ctx field before the interaction runs.
         */
        void execute(Context ctx)
        {
            m_ctx = ctx;
            run(null);
        }

        /** The reply rows as sorted "Class:key" strings. */
        List<String> rows()
        {
            List<String> keys = new ArrayList<String>();
            for (RowIterator it = m_outDicRowList.rows(); it.hasMoreRows();)
            {
                Row row = it.nextRow();
                // Users are keyed by login and groups by name, link rows as
                // "groupRecno/otherRecno", and any other row type as "?" so that it shows up in a
                // failed assertion.
                String key = row instanceof UsrHead ? ((UsrHead) row).getUsrLogin()
                    : row instanceof GrpHead ? ((GrpHead) row).getGrpName()
                    : row instanceof GrpXixn ? ((GrpXixn) row).getGrpRecno() + "/" + ((GrpXixn) row).getIxnRecno()
                    : row instanceof GrpXseg ? ((GrpXseg) row).getGrpRecno() + "/" + ((GrpXseg) row).getSegRecno() : "?";
                keys.add(row.getClass().getSimpleName() + ":" + key);
            }
            // Sorting is by text, so "GrpXixn:2/45" comes before "GrpXixn:2/8".
            Collections.sort(keys);
            return keys;
        }
    }

    @BeforeAll
    static void start() throws Exception
    {
        // The ghost group exists only in the registry. Carol is registered in audit but has no
        // dictionary row until her first call.
        Properties extra = HubTestServer.users("user.system=system\nuser.alice=pa\nuser.bob=pb\nuser.carol=pc\n"
            + "group.system=system\ngroup.sales=alice,bob\ngroup.audit=bob,carol\ngroup.ghost=alice\n");
        // Turns on the lastlogin stamping that the LOGIN argument triggers in the first test.
        extra.setProperty("usrGetInfo.updateLogin", "true");
        // Sets both sequences to 4 so that the numbers given next lie past the seeded records 2
        // and 3.
        s_server = HubTestServer.start(extra, "INSERT INTO mpi_grphead (grprecno, grpname) VALUES (2, 'sales'), (3, 'audit')",
            "INSERT INTO mpi_usrhead (usrrecno, usrlogin) VALUES (2, 'alice'), (3, 'bob')",
            "UPDATE mpi_seqgen SET seq_num = 4 WHERE seq_name IN ('usrrecno', 'grprecno')",
            // sales reads USRHEAD, GRPHEAD, GRPXIXN; audit reads USRHEAD, GRPHEAD, GRPXSEG
            "INSERT INTO mpi_grpxseg (grprecno, segrecno, segperm) VALUES (2, 1, 'R'), (2, 2, 'R'), (2, 5, 'R'),"
                + " (3, 1, 'R'), (3, 2, 'R'), (3, 6, 'R')",
            "INSERT INTO mpi_grpxixn (grprecno, ixnrecno, recstat) VALUES (2, 45, 'A'), (2, 8, 'A'), (2, 11, 'I'), (3, 8, 'A')");
    }

    @AfterAll
    static void stop() throws Exception
    {
        s_server.stop();
    }

    /**
     * The input row names the group and nothing else.
     */
    private static GrpHead grp(String name)
    {
        GrpHead grpHead = new GrpHead();
        grpHead.setGrpName(name);
        return grpHead;
    }

    /** Runs the interaction in a context of the given user. */
    private static GetInfo run(GetInfo ixn, String login, String password)
    {
        // Each call opens its own connection as the given user; finally disconnects even when
        // execute throws, and the interaction object stays readable afterwards.
        Context ctx = new Context("localhost", s_server.port, login, password);
        try
        {
            ixn.execute(ctx);
            return ixn;
        }
        finally
        {
            ctx.disconnect();
        }
    }

    @Test
    void usrGetInfoKeepsReadableSegmentsAndActiveRowsAndStampsTheCallersLogin() throws Exception
    {
        // alice's LOGIN on bob's row stamps alice's own row and leaves bob's row as it was
        GetInfo ixn = new GetInfo(IxnType.USRGETINFO, "USRHEAD", new UsrHead("bob", null));
        ixn.setArgs("LOGIN");
        run(ixn, "alice", "pa");
        assertEquals(Arrays.asList("UsrHead:bob"), ixn.rows(), ixn.getErrText());
        assertEquals(Arrays.asList("2 alice"), s_server.rows("SELECT usrrecno || ' ' || usrlogin FROM mpi_usrhead WHERE lastlogin IS NOT NULL"));

        // alice's groups: sales (the registry's ghost group is not in the dictionary); sales may not read GRPXSEG
        ixn = run(new GetInfo(IxnType.USRGETINFO, "usrhead,GRPHEAD,GRPXIXN,GRPXSEG", new UsrHead("bob", null)), "alice", "pa");
        // The lower-case "usrhead" still selects user rows. No GrpXseg rows come back because
        // sales may not read that segment, and 2/11 is dropped as inactive.
        assertEquals(Arrays.asList("GrpHead:sales", "GrpXixn:2/45", "GrpXixn:2/8", "UsrHead:bob"), ixn.rows(), ixn.getErrText());

        ixn = new GetInfo(IxnType.USRGETINFO, "USRHEAD", null);
        ixn.setArgs("LOGIN");
        run(ixn, "alice", "pa");
        // Without an input row the reply holds the caller's own row.
        assertEquals(Arrays.asList("UsrHead:alice"), ixn.rows(), ixn.getErrText());
        // Only record 2 (alice) has a last login, so bob's row was left alone by both LOGIN calls.
        assertEquals("2", s_server.rows("SELECT usrrecno FROM mpi_usrhead WHERE lastlogin IS NOT NULL").get(0));
    }

    @Test
    void grpGetInfoListsTheGroupsRowsAndTheRegistryUsersTheDictionaryKnows() throws Exception
    {
        // The system user sees every segment of sales: its three active-or-permitted link rows and
        // both dictionary users in the group.
        GetInfo ixn = run(new GetInfo(IxnType.GRPGETINFO, "GRPHEAD,GRPXIXN,GRPXSEG,USRHEAD", grp("sales")), "system", "system");
        assertEquals(Arrays.asList("GrpHead:sales", "GrpXixn:2/45", "GrpXixn:2/8", "GrpXseg:2/1", "GrpXseg:2/2", "GrpXseg:2/5",
            "UsrHead:alice", "UsrHead:bob"), ixn.rows(), ixn.getErrText());

        ixn = run(new GetInfo(IxnType.GRPGETINFO, "GRPHEAD", grp("nosuch")), "system", "system");
        // An unknown group name is rejected with EINVAL and SMT code 1702.
        assertEquals(ErrCode.EINVAL, ixn.getErrCode());
        assertEquals(1702, ixn.getSmtErrCode());
    }

    @Test
    void aRegistryOnlyUserIsCreatedOnItsFirstCallInItsDictionaryGroups() throws Exception
    {
        GetInfo audit = run(new GetInfo(IxnType.GRPGETINFO, "USRHEAD", grp("audit")), "system", "system");
        // Before carol's first call audit lists only bob, although the registry puts carol in it
        // too.
        assertEquals(Arrays.asList("UsrHead:bob"), audit.rows(), audit.getErrText());

        GetInfo ixn = run(new GetInfo(IxnType.USRGETINFO, "USRHEAD,GRPHEAD", null), "carol", "pc");
        assertEquals(Arrays.asList("GrpHead:audit", "UsrHead:carol"), ixn.rows(), ixn.getErrText());
        // Carol's new row is marked external (Y) and points through caudrecno at exactly one audit
        // row carrying her own usrrecno.
        assertEquals("Y 1", s_server.rows("SELECT u.isexternal || ' ' || count(a.audrecno) FROM mpi_usrhead u"
            + " JOIN mpi_audhead a ON a.audrecno = u.caudrecno AND a.usrrecno = u.usrrecno WHERE u.usrlogin = 'carol' GROUP BY u.isexternal").get(0));

        audit = run(new GetInfo(IxnType.GRPGETINFO, "USRHEAD", grp("audit")), "system", "system");
        // After her first call carol appears among audit's users.
        assertEquals(Arrays.asList("UsrHead:bob", "UsrHead:carol"), audit.rows(), audit.getErrText());
    }
}
