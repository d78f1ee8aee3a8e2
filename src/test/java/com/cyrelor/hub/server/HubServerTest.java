/*
 * One started hub test server is shared by the class and is reached in three ways: a raw socket
 * PING, interactions through client Contexts, and direct calls on the server's engine manager.
 * UsrGetInfo supplies the input and output lists that a user-info interaction needs. Teardown
 * checks that stop leaves the server not started and its port closed.
 */
package com.cyrelor.hub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Logger;

import madison.mpi.Context;
import madison.mpi.DicRowList;
import madison.mpi.ErrCode;
import madison.mpi.IxnMemGet;
import madison.mpi.IxnSvc;
import madison.mpi.IxnType;
import madison.mpi.MemRowList;
import madison.mpi.Msg;
import madison.mpi.UsrHead;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cyrelor.hub.engine.impl.EngineManagerImpl;
import com.cyrelor.hub.system.MPIJNI;

/** The started server: PING, USRGETINFO of the system user, a native-only interaction, a wrong password, stop. */
public class HubServerTest
{
    private static HubTestServer s_server;

    /** USRGETINFO from a client (there is no client class of its own). */
    static class UsrGetInfo extends IxnSvc
    {
        UsrGetInfo(Context ctx)
        {
            super(ctx, IxnType.USRGETINFO);
        }

        /**
         * Sets the protected input and output row lists that IxnSvc uses, with an empty input and
         * the caller's list for output, then runs with no argument so the rows land in outRows.
         */
        boolean execute(DicRowList outRows)
        {
            m_inpDicRowList = new DicRowList();
            m_outDicRowList = outRows;
            return run(null);
        }
    }

    @BeforeAll
    static void start() throws Exception
    {
        s_server = HubTestServer.start();
    }

    @AfterAll
    static void stop() throws Exception
    {
        s_server.stop();
        assertFalse(s_server.server.isStarted());
        // After stop, nothing listens on the port, so connecting throws.
        assertThrows(IOException.class, () -> new Socket("localhost", s_server.port).close());
    }

    @Test
    void pingAnswers() throws IOException
    {
        Socket socket = new Socket("localhost", s_server.port);
        try
        {
            // PING is a plain ASCII line; the reply is read as a framed Msg, and its return code
            // must equal OK.
            socket.getOutputStream().write("PING\n".getBytes(StandardCharsets.US_ASCII));
            Msg reply = new Msg();
            reply.recv(new DataInputStream(socket.getInputStream()));
            assertEquals(ErrCode.OK.toInt(), reply.get(Msg.RET_CODE));
        }
        finally
        {
            // The socket is closed in finally so a failed assertion does not leave the connection
            // open.
            socket.close();
        }
    }

    @Test
    void systemUserGetsItsUsrHeadAndNativeOnlyInteractionsAnswerWithTheStandInsError()
    {
        Context ctx = s_server.connect();
        try
        {
            assertTrue(ctx.isConnected());
            UsrGetInfo usrGetInfo = new UsrGetInfo(ctx);
            // The filters limit the answer to USRHEAD rows with record status "A".
            usrGetInfo.setSegCodeFilter("USRHEAD");
            usrGetInfo.setRecStatFilter("A");
            DicRowList rows = new DicRowList();
            assertTrue(usrGetInfo.execute(rows), usrGetInfo.getErrText());
            assertEquals(1, rows.size());
            // The one row is the seeded system user, with record number 1.
            UsrHead usrHead = (UsrHead) rows.rows().nextRow();
            assertEquals(1, usrHead.getUsrRecno());
            assertEquals(HubTestServer.USER, usrHead.getUsrLogin());

            IxnMemGet memGet = new IxnMemGet(ctx);
            // IxnMemGet fails, and both its SMT error code and its text carry MPIJNI's no-engine
            // values.
            assertFalse(memGet.execute(new MemRowList(), new MemRowList(), null, null));
            assertEquals(MPIJNI.NO_ENGINE_SMT, memGet.getSmtErrCode());
            assertTrue(memGet.getErrText().contains(MPIJNI.NO_ENGINE), memGet.getErrText());
        }
        finally
        {
            ctx.disconnect();
        }
    }

    @Test
    void aRunOnBehalfOfAnotherUserLeavesTheContextsUserForTheNextRun()
    {
        Context ctx = s_server.connect();
        try
        {
            UsrGetInfo usrGetInfo = new UsrGetInfo(ctx);
            usrGetInfo.setSegCodeFilter("USRHEAD");
            usrGetInfo.setRecStatFilter("A");
            // This run names the system user with a wrong password and is refused with EPERM; the
            // next run, with the context's own user, must still succeed.
            assertFalse(usrGetInfo.execute(new UsrHead(HubTestServer.USER, "wrong")));
            assertEquals(ErrCode.EPERM, usrGetInfo.getErrCode());
            DicRowList rows = new DicRowList();
            assertTrue(usrGetInfo.execute(rows), usrGetInfo.getErrText());
            assertEquals(1, rows.size());
        }
        finally
        {
            ctx.disconnect();
        }
    }

    @Test
    void everyPasswordOfASystemPropertyIsMaskedInTheLog()
    {
        Logger logger = Logger.getLogger(EngineManagerImpl.class.getName());
        List<String> messages = new ArrayList<String>();
        // The collecting handler is removed in finally, and HUB_TEST_ODBC is cleared there as
        // well, so neither leaks into later tests.
        Handler handler = HubTestServer.collect(logger, messages);
        try
        {
            Properties props = new Properties();
            props.setProperty("HUB_TEST_ODBC", "UID=a;PWD=one;PWD2=two;");
            s_server.server.getEngineManager().setSystemProperties(props);
        }
        finally
        {
            logger.removeHandler(handler);
            System.clearProperty("HUB_TEST_ODBC");
        }
        // Every value after PWD= or PWD2= is replaced by eight asterisks while UID=a stays, so
        // "one" and "two" both become ********.
        assertTrue(messages.contains("System property: HUB_TEST_ODBC=UID=a;PWD=********;PWD2=********;"), messages.toString());
    }

    @Test
    void wrongPasswordIsRefused()
    {
        // Building a Context with a wrong password does not throw; the refusal only shows up as
        // EPERM on the first interaction, which returns no rows.
        Context ctx = new Context("localhost", s_server.port, HubTestServer.USER, "wrong");
        try
        {
            UsrGetInfo usrGetInfo = new UsrGetInfo(ctx);
            usrGetInfo.setSegCodeFilter("USRHEAD");
            DicRowList rows = new DicRowList();
            assertFalse(usrGetInfo.execute(rows));
            assertEquals(ErrCode.EPERM, usrGetInfo.getErrCode());
            assertEquals(0, rows.size());
        }
        finally
        {
            ctx.disconnect();
        }
    }
}
