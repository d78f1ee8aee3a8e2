package madison.mpi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request/reply transport to a hub server's MPINet port: on connect it sends the protocol line
 * "BINARY" and reads the server's DDL message; each interaction is then one framed request and
 * one framed reply.
 */
public class MpiNetRR
{
    private static final Log log = LogFactory.getLog(MpiNetRR.class);

    private final String m_server;
    private final int m_port;
    private Socket m_socket;
    private DataInputStream m_in;
    private DataOutputStream m_out;
    private Msg m_ddlMsg;
    private boolean m_connected;

    /** options, stkSize and the user are taken for the native transport's signature and not used: the user travels in each message. */
    public MpiNetRR(String server, int port, Properties options, int stkSize, String usrLogin, String usrPass)
    {
        m_server = server;
        m_port = port;
    }

    public synchronized boolean connect()
    {
        if (m_connected)
            return true;
        if (m_server == null || m_server.length() == 0 || m_port <= 0)
            return false;
        try
        {
            m_socket = new Socket(m_server, m_port);
            m_in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
            m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));
            m_out.write("BINARY\n".getBytes(StandardCharsets.US_ASCII));
            m_out.flush();
            Msg ddl = new Msg();
            ddl.recv(m_in);
            m_ddlMsg = ddl;
            setConnected(true);
        }
        catch (IOException e)
        {
            log.error("Cannot connect to " + m_server + ":" + m_port + ": " + e.getMessage());
            disconnect();
        }
        return m_connected;
    }

    public synchronized void disconnect()
    {
        if (m_socket != null)
        {
            try
            {
                m_socket.close();
            }
            catch (IOException e)
            {
                log.debug("close failed", e);
            }
            m_socket = null;
        }
        setConnected(false);
    }

    /** Sends one request and reads its reply; timeOut in milliseconds, 0 waits for ever. */
    public synchronized ErrCode doSendRecv(Msg send, Msg recv, int timeOut, Context ctx)
    {
        if (!m_connected)
            return ErrCode.ECOMM;
        try
        {
            m_socket.setSoTimeout(timeOut);
            send.send(m_out);
            recv.recv(m_in);
            return ErrCode.OK;
        }
        catch (IOException e)
        {
            log.error("Interaction with " + m_server + ":" + m_port + " failed: " + e.getMessage());
            disconnect();
            return ErrCode.ECOMM;
        }
    }

    /** The server's DDL message read on connect, or null. */
    public Msg getDdlMsg() { return m_ddlMsg; }

    public boolean isConnected() { return m_connected; }

    protected void setConnected(boolean connected) { m_connected = connected; }
}
