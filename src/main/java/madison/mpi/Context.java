package madison.mpi;

import java.util.List;
import java.util.Properties;

/**
 * A client's session with a hub server: the user it acts for, its transport and the segment
 * metadata. The constructor connects and, when connected, takes the metadata.
 */
public class Context
{
    protected Meta m_metaCtx;

    private final MpiNetRR m_mpiNet;
    private String m_authUsrLogin;
    private String m_authUsrPass;
    private String[] m_authUsrGroups;

    public Context(String server, int port, String usrLogin, String usrPass)
    {
        this(server, port, usrLogin, usrPass, null, 0);
    }

    public Context(String server, int port, String usrLogin, String usrPass, Properties options, int stkSize)
    {
        m_authUsrLogin = usrLogin;
        m_authUsrPass = usrPass;
        m_mpiNet = createMpiNet(server, port, options, stkSize, usrLogin, usrPass);
        if (m_mpiNet.connect())
            populateMetaContext();
    }

    /** The transport; subclasses replace it to reach the server another way. */
    protected MpiNetRR createMpiNet(String server, int port, Properties options, int stkSize, String authUsrLogin, String usrPass)
    {
        return new MpiNetRR(server, port, options, stkSize, authUsrLogin, usrPass);
    }

    /** Takes the segment definitions the server sent on connect into the process's Meta. */
    @SuppressWarnings("unchecked")
    protected synchronized void populateMetaContext()
    {
        m_metaCtx = Meta.getInstance();
        Msg ddl = m_mpiNet.getDdlMsg();
        Object segDefs = ddl == null ? null : ddl.get(Msg.SEG_DEFS);
        if (segDefs != null)
            for (SegDef segDef : (List<SegDef>) segDefs)
                m_metaCtx.addSegDef(segDef);
    }

    public boolean setAuthUsr(String authUsrLogin, String usrPass, String[] authUsrGroups)
    {
        m_authUsrLogin = authUsrLogin;
        m_authUsrPass = usrPass;
        m_authUsrGroups = authUsrGroups;
        return true;
    }

    public String getAuthUsrLogin() { return m_authUsrLogin; }
    public String getAuthUsrPass() { return m_authUsrPass; }
    public String[] getAuthUsrGroups() { return m_authUsrGroups; }

    public MpiNetRR getMpiNet() { return m_mpiNet; }

    public boolean isConnected() { return m_mpiNet.isConnected(); }

    public void disconnect() { m_mpiNet.disconnect(); }

    /** Sends a request and reads its reply. */
    ErrCode sendRecv(Msg send, Msg recv)
    {
        return m_mpiNet.doSendRecv(send, recv, 0, this);
    }
}
