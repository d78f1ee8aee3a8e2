package com.cyrelor.hub.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import madison.mpi.ErrCode;
import madison.mpi.IxnType;
import madison.mpi.MemGetHistCriteria;
import madison.mpi.Meta;
import madison.mpi.Msg;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the hub's native engine library (the JNI methods of the same name). It keeps the
 * handles of servers, contexts and messages (messages are byte buffers), the per-context state of
 * an interaction (interaction code decoded with madison.mpi.Msg, error code / SMT code / text,
 * dictionary-dirty flag and version, authorized user) and draws sequence numbers from the
 * database's sequence table mpi_seqgen, so they survive restarts. It does no matching and stores
 * no members: interactions that only the native engine runs answer with the error
 * "native engine not present".
 */
public final class MPIJNI
{
    private static final Log log = LogFactory.getLog(MPIJNI.class);

    /** Text and SMT code of the error the native-only functions answer with. */
    public static final String NO_ENGINE = "native engine not present";
    public static final int NO_ENGINE_SMT = 8024;

    /** Takes the sequence's current number and moves it on (the number stored is the next one to give). */
    private static final String NEXT_SEQ_SQL =
        "UPDATE mpi_seqgen SET seq_num = seq_num + 1 WHERE seq_name = ? RETURNING seq_num - 1";
    private static final String CUR_SEQ_SQL = "SELECT seq_num - 1 FROM mpi_seqgen WHERE seq_name = ?";
    private static final String HANDLER_CVW_SQL =
        "SELECT cvwrecno FROM mpi_cvwhead WHERE cvwname = ? AND cvwtype = 'H' AND recstat = 'A'";
    private static final String NEW_SEQ_SQL = "INSERT INTO mpi_seqgen (seq_name, seq_num) VALUES (?, 2)";

    private static volatile DataSource s_dataSource;
    private static volatile boolean s_hubUp;
    private static final AtomicInteger s_dicVerno = new AtomicInteger(1);
    private static final AtomicLong s_handles = new AtomicLong();
    private static final Map<Long, Integer> s_servers = new ConcurrentHashMap<Long, Integer>();
    private static final Map<Long, Ctx> s_ctxs = new ConcurrentHashMap<Long, Ctx>();
    private static final Map<Long, MsgBuf> s_msgs = new ConcurrentHashMap<Long, MsgBuf>();

    /** State of one engine context; each interaction the engine runs takes a new one. */
    private static class Ctx
    {
        String ixnCode;
        String usrLogin;
        String cvwName;
        int errCode;
        int smtCode;
        String errText;
        boolean dicDirty;
        int dicVerno;
        int ixnDicVerno;
        int sndSize;
    }

    /** A message buffer. */
    private static class MsgBuf
    {
        byte[] bytes = new byte[0];
        boolean isNative;
    }

    private MPIJNI()
    {
    }

    /** The database whose mpi_seqgen table gives the sequence numbers; handed over at start. */
    public static void setDataSource(DataSource dataSource)
    {
        s_dataSource = dataSource;
    }

    // =========================================================================
    //  ENVIRONMENT, SERVERS, CONTEXTS
    // =========================================================================

    public static boolean initHub()
    {
        s_hubUp = true;
        log.info("Hub environment up without native engine: native interactions answer \"" + NO_ENGINE + "\"");
        return true;
    }

    public static void shutdownHub()
    {
        s_hubUp = false;
        s_servers.clear();
        s_ctxs.clear();
        s_msgs.clear();
    }

    public static void enableSharedEnv()
    {
        log.info("Hub environment shared by the engines of this process");
    }

    /** The dictionary changed: contexts take the new version on their next envUpdCtx. */
    public static void envRefresh()
    {
        s_dicVerno.incrementAndGet();
    }

    /** The environment number; one hub environment per process. */
    public static int getEnvNo(long ctxP)
    {
        return s_hubUp ? 1 : 0;
    }

    public static long initServer(int contextPoolSize, boolean callout)
    {
        long server = s_handles.incrementAndGet();
        s_servers.put(server, contextPoolSize);
        return server;
    }

    public static void shutdownServer(long server)
    {
        s_servers.remove(server);
    }

    /** A new context of the server (0 when the server is unknown). */
    public static long getCtx(long server)
    {
        return s_servers.containsKey(server) ? getEntMgrCtx() : 0L;
    }

    public static void returnCtx(long ctxP)
    {
        s_ctxs.remove(ctxP);
    }

    /** A context for an entity-manager queue thread. */
    public static long getEntMgrCtx()
    {
        long ctxP = s_handles.incrementAndGet();
        Ctx ctx = new Ctx();
        ctx.dicVerno = s_dicVerno.get();
        s_ctxs.put(ctxP, ctx);
        return ctxP;
    }

    public static boolean initEntMgrCtx(long ctxP, String entType)
    {
        return s_ctxs.containsKey(ctxP);
    }

    public static void closeCtx(long ctxP)
    {
        s_ctxs.remove(ctxP);
    }

    /** Entity types the native entity manager takes input / output work for: none without it. */
    public static String[] getInputManageableEntityTypes()
    {
        return new String[0];
    }

    public static String[] getOutputManageableEntityTypes()
    {
        return new String[0];
    }

    /** Takes the context up to the environment's dictionary version. */
    public static boolean envUpdCtx(long ctxP)
    {
        Ctx ctx = ctx(ctxP);
        ctx.dicVerno = s_dicVerno.get();
        return true;
    }

    public static void ixnAuthorizeUser(long ctxP, String usrLogin, int[] grpRecnos)
    {
        ctx(ctxP).usrLogin = usrLogin;
    }

    // =========================================================================
    //  MESSAGES
    // =========================================================================

    public static long initMsg()
    {
        long msgP = s_handles.incrementAndGet();
        s_msgs.put(msgP, new MsgBuf());
        return msgP;
    }

    public static void destroyMsg(long msgP)
    {
        s_msgs.remove(msgP);
    }

    public static byte[] getMsgBytes(long msgP)
    {
        return msg(msgP).bytes.clone();
    }

    public static boolean setMsgBytes(long msgP, byte[] bytes)
    {
        MsgBuf msg = s_msgs.get(msgP);
        if (msg == null || bytes == null)
            return false;
        msg.bytes = bytes.clone();
        return true;
    }

    public static void setMsgNative(long msgP, boolean isNative)
    {
        msg(msgP).isNative = isNative;
    }

    /** Whether the message's frame carries this wire format's version. */
    public static boolean checkVersionNumber(long ctxP, long msgP)
    {
        byte[] bytes = msg(msgP).bytes;
        int version = bytes.length < Msg.HEADER_SIZE ? -1
            : ((bytes[8] & 255) << 24) | ((bytes[9] & 255) << 16) | ((bytes[10] & 255) << 8) | (bytes[11] & 255);
        if (version != Msg.VERSION)
        {
            setIxnError(ctxP, ErrCode.EINVAL.toInt(), 0, "message version " + version + ", expected " + Msg.VERSION);
            return false;
        }
        return true;
    }

    /** Decodes the interaction code (and the client's dictionary version) of a client message. */
    public static boolean decodeClientMsg(long ctxP, long msgP)
    {
        Ctx ctx = ctx(ctxP);
        try
        {
            Msg msg = decode(msg(msgP).bytes);
            Object ixnType = msg.get(Msg.IXN_TYPE);
            ctx.ixnCode = ixnType == null ? IxnType.UNKNOWN.toString() : ixnType.toString();
            Object argsExt = msg.get("argsExt");
            // the composite view asked for: the request's own, or that of its MEMGETHIST criteria
            ctx.cvwName = argsExt instanceof Object[] && ((Object[]) argsExt).length > 0 && ((Object[]) argsExt)[0] instanceof MemGetHistCriteria
                ? ((MemGetHistCriteria) ((Object[]) argsExt)[0]).getCvwName() : (String) msg.get("cvwName");
            Object dicVerno = msg.get(Msg.DIC_VERNO);
            ctx.ixnDicVerno = dicVerno == null ? 0 : ((Number) dicVerno).intValue();
            return true;
        }
        catch (Exception e)
        {
            setIxnError(ctxP, ErrCode.EINVAL.toInt(), 0, "undecodable client message: " + e.getMessage());
            return false;
        }
    }

    /** Writes into retMsgP a reply carrying the context's interaction code, error and dictionary version. */
    public static boolean encodeServerMsg(long server, long ctxP, long retMsgP)
    {
        Ctx ctx = ctx(ctxP);
        Msg reply = new Msg();
        reply.put(Msg.IXN_TYPE, IxnType.fromString(ctx.ixnCode));
        reply.put(Msg.RET_CODE, ctx.errCode);
        reply.put(Msg.SMT_ERR_CODE, ctx.smtCode);
        reply.put(Msg.ERR_TEXT, ctx.errText);
        reply.put(Msg.DIC_VERNO, ctx.ixnDicVerno);
        return setMsgBytes(retMsgP, encode(reply));
    }

    public static void setIxnSndSizeFromMsg(long ctxP, long msgP)
    {
        Ctx ctx = s_ctxs.get(ctxP);
        MsgBuf msg = s_msgs.get(msgP);
        if (ctx != null && msg != null)
            ctx.sndSize = msg.bytes.length;
    }

    /** The server's DDL message: the segment definitions of this process's Meta. */
    public static byte[] getDDLMessage(long server, long ctxP)
    {
        Msg ddl = new Msg();
        ddl.put(Msg.SEG_DEFS, new ArrayList<Object>(Meta.getInstance().getSegDefs()));
        return encode(ddl);
    }

    public static byte[] ping(long server)
    {
        Msg reply = new Msg();
        reply.put(Msg.RET_CODE, s_servers.containsKey(server) ? ErrCode.OK.toInt() : ErrCode.ECOMM.toInt());
        return encode(reply);
    }

    /** Answers whether the database answers. */
    public static byte[] pingDB(long server)
    {
        Msg reply = new Msg();
        String error = null;
        try (Connection con = dataSource().getConnection())
        {
            if (!con.isValid(5))
                error = "database connection not valid";
        }
        catch (Exception e)
        {
            error = e.getMessage();
        }
        reply.put(Msg.RET_CODE, error == null ? ErrCode.OK.toInt() : ErrCode.EODBC.toInt());
        reply.put(Msg.ERR_TEXT, error);
        return encode(reply);
    }

    // =========================================================================
    //  INTERACTION STATE
    // =========================================================================

    public static String getIxnCode(long ctxP)
    {
        return ctx(ctxP).ixnCode;
    }

    /** Whether the context holds a decoded interaction. */
    public static boolean checkIxnInfo(long ctxP)
    {
        return ctx(ctxP).ixnCode != null;
    }

    /**
     * Records the interaction's error; an earlier text of the same interaction is kept after the
     * new one, so "native engine not present" survives the caller's own report.
     */
    public static void setIxnError(long ctxP, int errCode, int smtCode, String smtMessage)
    {
        Ctx ctx = s_ctxs.get(ctxP);
        if (ctx == null)
            return;
        if (ctx.errText != null && !ctx.errText.equals(smtMessage))
            smtMessage = (smtMessage == null ? "" : smtMessage + ": ") + ctx.errText;
        ctx.errCode = errCode;
        ctx.smtCode = smtCode;
        ctx.errText = smtMessage;
    }

    public static int getIxnErrCode(long ctxP)
    {
        return ctx(ctxP).errCode;
    }

    public static boolean getDicDirty(long ctxP)
    {
        return ctx(ctxP).dicDirty;
    }

    public static void setDicDirty(long ctxP, boolean dirty)
    {
        ctx(ctxP).dicDirty = dirty;
    }

    /** The interaction changed the dictionary: the environment moves to a new dictionary version. */
    public static void setIxnDicDirty(long ctxP)
    {
        ctx(ctxP);
        s_dicVerno.incrementAndGet();
    }

    /** The reply tells the client the dictionary version of its context. */
    public static void updateIxnDicVernoFromCtx(long ctxP)
    {
        Ctx ctx = ctx(ctxP);
        ctx.ixnDicVerno = ctx.dicVerno;
    }

    public static void envStatUpdate(long ctxP, long numTicks)
    {
        Ctx ctx = ctx(ctxP);
        if (log.isDebugEnabled())
            log.debug("IXN=" + ctx.ixnCode + ", ticks=" + numTicks + ", sent=" + ctx.sndSize + ", err=" + ctx.errCode);
    }

    public static void ixnLogInfo(long ctxP)
    {
        Ctx ctx = ctx(ctxP);
        log.info("IXN=" + ctx.ixnCode + ", USR=" + ctx.usrLogin + ", err=" + ctx.errCode + "/" + ctx.smtCode
            + (ctx.errText == null ? "" : " " + ctx.errText));
    }

    // =========================================================================
    //  NATIVE-ONLY FUNCTIONS
    // =========================================================================

    /** No native pre-interaction handlers are loaded: nothing to run. */
    public static boolean executePreHandler(long ctxP, long msgP)
    {
        ctx(ctxP);
        return true;
    }

    /** No native post-interaction handlers are loaded: nothing to run. */
    public static boolean executePostHandler(long ctxP, long msgP, long retMsgP)
    {
        ctx(ctxP);
        return true;
    }

    /** Whether the composite view the context's request asks for is applied by a Java handler (type H). */
    public static boolean isHandlerCvw(long ctxP)
    {
        return isHandlerCvw(ctx(ctxP).cvwName);
    }

    private static boolean isHandlerCvw(String cvwName)
    {
        if (cvwName == null)
            return false;
        try
        {
            return queryLong(HANDLER_CVW_SQL, cvwName) != null;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("composite view " + cvwName + ": " + e.getMessage(), e);
        }
    }

    public static boolean isCallbackHandlerEnabled()
    {
        return false;
    }

    /** The linker the native engine would call back; without it no call comes, so it is only logged. */
    public static void initRelLinker(Object relLinker)
    {
        log.info("Relationship linker " + relLinker + " registered; " + NO_ENGINE + ", so it is not called back");
    }

    public static boolean executeMessage(long ctxP)
    {
        return noEngine(ctxP);
    }

    /** A handler-type view is left to the Java handler; any other view needs the native engine. */
    public static boolean applyPostIxnCvw(long ctxP, long retMsgP, String cvwName)
    {
        return isHandlerCvw(cvwName) || noEngine(ctxP);
    }

    public static boolean executeEntMngHandler(long ctxP, long msgP)
    {
        return noEngine(ctxP);
    }

    /** Entity work needs the native entity manager: the reply in outMsgP carries the error. */
    public static boolean doEntWork(long ctxP, long inpMsgP, long outMsgP)
    {
        noEngine(ctxP);
        encodeServerMsg(0L, ctxP, outMsgP);
        return false;
    }

    public static long getBktHash(String strVal, long bktRole)
    {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static Object[] getDvdInfo(long server, long[] memRecnos, boolean reBktOnly, boolean dbUpdate)
    {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    // =========================================================================
    //  SEQUENCES
    // =========================================================================

    public static long getNextSeqNum(long ctxP, String seqName)
    {
        try
        {
            Long next = queryLong(NEXT_SEQ_SQL, seqName);
            if (next == null)
            {
                try (Connection con = dataSource().getConnection(); PreparedStatement ps = con.prepareStatement(NEW_SEQ_SQL))
                {
                    ps.setString(1, seqName);
                    ps.executeUpdate();
                    next = 1L;
                }
                catch (SQLException e)
                {
                    next = queryLong(NEXT_SEQ_SQL, seqName);
                }
            }
            return next;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("sequence " + seqName + ": " + e.getMessage(), e);
        }
    }

    public static long getNextAudRecno(long ctxP)
    {
        return getNextSeqNum(ctxP, "audrecno");
    }

    public static long getNextRelLinkno(long ctxP)
    {
        return getNextSeqNum(ctxP, "rellinkno");
    }

    public static long getNextTskRecno(long ctxP)
    {
        return getNextSeqNum(ctxP, "tskrecno");
    }

    /** The last audit number given (0 when none). */
    public static long getGenAudRecno()
    {
        try
        {
            Long cur = queryLong(CUR_SEQ_SQL, "audrecno");
            return cur == null ? 0L : cur;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("sequence audrecno: " + e.getMessage(), e);
        }
    }

    /** Whether the database takes no writes. */
    public static boolean isDBRO()
    {
        try (Connection con = dataSource().getConnection())
        {
            return con.isReadOnly();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    // =========================================================================
    //  HELPERS
    // =========================================================================

    private static Ctx ctx(long ctxP)
    {
        Ctx ctx = s_ctxs.get(ctxP);
        if (ctx == null)
            throw new IllegalArgumentException("no engine context " + ctxP);
        return ctx;
    }

    private static MsgBuf msg(long msgP)
    {
        MsgBuf msg = s_msgs.get(msgP);
        if (msg == null)
            throw new IllegalArgumentException("no message " + msgP);
        return msg;
    }

    private static boolean noEngine(long ctxP)
    {
        setIxnError(ctxP, ErrCode.EINTERNAL.toInt(), NO_ENGINE_SMT, NO_ENGINE);
        return false;
    }

    private static DataSource dataSource()
    {
        if (s_dataSource == null)
            throw new IllegalStateException("MPIJNI.setDataSource was not called");
        return s_dataSource;
    }

    /** The first column of the first row of a one-parameter query run on a connection of its own, or null. */
    private static Long queryLong(String sql, String param) throws SQLException
    {
        try (Connection con = dataSource().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
        {
            ps.setString(1, param);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getLong(1) : null;
        }
    }

    private static Msg decode(byte[] bytes) throws IOException
    {
        Msg msg = new Msg();
        msg.recv(new DataInputStream(new ByteArrayInputStream(bytes)));
        return msg;
    }

    private static byte[] encode(Msg msg)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(msg.getSize() + Msg.HEADER_SIZE);
            msg.send(new DataOutputStream(bytes));
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
