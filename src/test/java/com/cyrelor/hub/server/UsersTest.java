package com.cyrelor.hub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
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
        GetInfo(Context ctx, IxnType type, String segCodes, Row inpRow)
        {
            super(ctx, type);
            setSegCodeFilter(segCodes);
            setRecStatFilter("A");
            m_inpDicRowList = new DicRowList();
            if (inpRow != null)
            {
                m_inpDicRowList.addRow(inpRow);
            }
            m_outDicRowList = new DicRowList();
        }

        Row row(int i)
        {
            return m_outDicRowList.rowAt(i);
        }

        /** The reply rows as sorted "Class:key" strings. */
        List<String> rows()
        {
            List<String> keys = new ArrayList<String>();
            for (RowIterator it = m_outDicRowList.rows(); it.hasMoreRows();)
            {
                Row row = it.nextRow();
                String key = row instanceof UsrHead ? ((UsrHead) row).getUsrLogin()
                    : row instanceof GrpHead ? ((GrpHead) row).getGrpName()
                    : row instanceof GrpXixn ? ((GrpXixn) row).getGrpRecno() + "/" + ((GrpXixn) row).getIxnRecno()
                    : row instanceof GrpXseg ? ((GrpXseg) row).getGrpRecno() + "/" + ((GrpXseg) row).getSegRecno() : "?";
                keys.add(row.getClass().getSimpleName() + ":" + key);
            }
            Collections.sort(keys);
            return keys;
        }
    }

    @BeforeAll
    static void start() throws Exception
    {
        File users = File.createTempFile("hub-users", ".properties");
        users.deleteOnExit();
        FileWriter w = new FileWriter(users);
        w.write("user.system=system\nuser.alice=pa\nuser.bob=pb\nuser.carol=pc\n"
            + "group.system=system\ngroup.sales=alice,bob\ngroup.audit=bob,carol\ngroup.ghost=alice\n");
        w.close();
        Properties extra = new Properties();
        extra.setProperty("userRegistry.file", users.getPath());
        extra.setProperty("usrGetInfo.updateLogin", "true");
        s_server = HubTestServer.start(extra);
        sql("INSERT INTO mpi_grphead (grprecno, grpname) VALUES (2, 'sales'), (3, 'audit')",
            "INSERT INTO mpi_usrhead (usrrecno, usrlogin) VALUES (2, 'alice'), (3, 'bob')",
            // sales reads USRHEAD, GRPHEAD, GRPXIXN; audit reads USRHEAD, GRPHEAD, GRPXSEG
            "INSERT INTO mpi_grpxseg (grprecno, segrecno, segperm) VALUES (2, 1, 'R'), (2, 2, 'R'), (2, 5, 'R'),"
                + " (3, 1, 'R'), (3, 2, 'R'), (3, 6, 'R')",
            "INSERT INTO mpi_grpxixn (grprecno, ixnrecno, recstat) VALUES (2, 45, 'A'), (2, 8, 'A'), (2, 11, 'I'), (3, 8, 'A')");
        s_server.server.getMetadataCache().refresh();
    }

    @AfterAll
    static void stop() throws Exception
    {
        s_server.stop();
    }

    private static void sql(String... statements) throws Exception
    {
        Connection con = s_server.db();
        try
        {
            Statement st = con.createStatement();
            for (String s : statements)
            {
                st.execute(s);
            }
            st.close();
        }
        finally
        {
            con.close();
        }
    }

    private static String query(String sql) throws Exception
    {
        Connection con = s_server.db();
        try
        {
            ResultSet rs = con.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            con.close();
        }
    }

    private static GrpHead grp(String name)
    {
        GrpHead grpHead = new GrpHead();
        grpHead.setGrpName(name);
        return grpHead;
    }

    private static GetInfo run(String login, String password, IxnType type, String segCodes, Row inpRow)
    {
        Context ctx = new Context("localhost", s_server.port, login, password);
        try
        {
            GetInfo ixn = new GetInfo(ctx, type, segCodes, inpRow);
            ixn.execute(null);
            return ixn;
        }
        finally
        {
            ctx.disconnect();
        }
    }

    @Test
    void usrGetInfoKeepsTheSegmentsTheGroupsMayReadAndTheActiveRows()
    {
        GetInfo ixn = run("alice", "pa", IxnType.USRGETINFO, "usrhead,GRPHEAD,GRPXIXN,GRPXSEG", null);
        System.out.println(ixn.getErrCode() + " " + ixn.getErrText() + " " + ixn.rows());
    }

    @Test
    void grpGetInfoListsTheGroupsRowsAndItsRegistryUsers()
    {
        GetInfo ixn = run("system", "system", IxnType.GRPGETINFO, "GRPHEAD,GRPXIXN,GRPXSEG,USRHEAD", grp("sales"));
        System.out.println(ixn.getErrCode() + " " + ixn.getErrText() + " " + ixn.rows());
    }

    @Test
    void explore() throws Exception
    {
        GetInfo ixn = run("system", "system", IxnType.GRPGETINFO, "GRPHEAD,USRHEAD", grp("nosuch"));
        System.out.println("X1 " + ixn.getErrCode() + " " + ixn.getSmtErrCode() + " " + ixn.getErrText() + " " + ixn.rows());
        ixn = run("system", "system", IxnType.GRPGETINFO, "USRHEAD", grp("audit"));
        System.out.println("X2 " + ixn.getErrCode() + " " + ixn.getErrText() + " " + ixn.rows());
        ixn = run("carol", "pc", IxnType.USRGETINFO, "USRHEAD,GRPHEAD,GRPXSEG", null);
        System.out.println("X3 " + ixn.getErrCode() + " " + ixn.getErrText() + " " + ixn.rows());
        System.out.println("X3db " + query("SELECT usrrecno || ' ' || isexternal || ' ' || caudrecno FROM mpi_usrhead WHERE usrlogin = 'carol'")
            + " aud " + query("SELECT count(*) || ' ' || max(usrrecno) || ' ' || max(ixnrecno) FROM mpi_audhead WHERE audrecno > 1")
            + " verno " + query("SELECT segverno FROM mpi_seghead WHERE segcode = 'USRHEAD'"));
        ixn = run("system", "system", IxnType.GRPGETINFO, "USRHEAD", grp("audit"));
        System.out.println("X4 " + ixn.getErrCode() + " " + ixn.getErrText() + " " + ixn.rows());
        Context ctx = new Context("localhost", s_server.port, "bob", "pb");
        GetInfo g = new GetInfo(ctx, IxnType.USRGETINFO, "USRHEAD", null);
        g.setArgs("LOGIN");
        g.execute(null);
        System.out.println("X5 " + g.getErrCode() + " " + g.getErrText() + " " + g.rows() + " " + query("SELECT lastlogin FROM mpi_usrhead WHERE usrlogin = 'bob'")
            + " verno " + query("SELECT segverno FROM mpi_seghead WHERE segcode = 'USRHEAD'"));
        g = new GetInfo(ctx, IxnType.USRGETINFO, "USRHEAD", null);
        g.execute(null);
        System.out.println("X6 " + ((UsrHead) g.row(0)).getLastLogin());
        g = new GetInfo(ctx, IxnType.USRGETINFO, "USRHEAD", new UsrHead("alice", null));
        g.setArgs("LOGIN");
        g.execute(null);
        System.out.println("X7 " + g.getErrCode() + " " + g.getErrText() + " " + g.rows() + " " + query("SELECT string_agg(usrlogin || ':' || coalesce(lastlogin::text, '-'), ' ') FROM mpi_usrhead"));
        g = new GetInfo(ctx, IxnType.USRGETINFO, "USRHEAD", new UsrHead("alice", null));
        g.execute(null);
        System.out.println("X8 " + g.getErrCode() + " " + g.getErrText() + " " + g.rows());
        g = new GetInfo(ctx, IxnType.USRGETINFO, "USRHEAD", new UsrHead("nobody", null));
        g.execute(null);
        System.out.println("X9 " + g.getErrCode() + " " + g.getSmtErrCode() + " " + g.getErrText());
        ctx.disconnect();
    }
}
