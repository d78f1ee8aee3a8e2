package madison.mpi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An interaction message. On the wire: three big-endian ints (body size, message number, version),
 * then the body, a Java-serialized map of the interaction's fields. Client and server use the same
 * class: the client puts its request with putCltIxn, the server reads it with getCltIxn and answers
 * with putSrvIxn, which the client reads with getSrvIxn.
 */
public class Msg
{
    /** Wire format version, the third int of the frame (0 is the connection probe). */
    public static final int VERSION = 1;
    /** Size of the frame header. */
    public static final int HEADER_SIZE = 12;

    /** Field keys the server side reads and writes without an interaction object. */
    public static final String IXN_TYPE = "ixnType";
    public static final String USR_LOGIN = "usrLogin";
    public static final String DIC_VERNO = "dicVerno";
    public static final String RET_CODE = "retCode";
    public static final String SMT_ERR_CODE = "errno";
    public static final String ERR_TEXT = "outMsgString";
    public static final String SEG_DEFS = "segDefs";

    private static final AtomicInteger s_msgNo = new AtomicInteger();

    private int m_msgNo;
    private int m_version = VERSION;
    /** The body bytes (valid up to m_len), or null while m_fields is the current content. */
    private byte[] m_body;
    private int m_len;
    private int m_pos;
    private HashMap<String, Object> m_fields;

    public Msg()
    {
        m_msgNo = s_msgNo.incrementAndGet();
        m_body = new byte[0];
    }

    /** Size of the body in bytes. */
    public int getSize()
    {
        body();
        return m_len - m_pos;
    }

    /** Writes the frame header and the body. */
    public void send(DataOutputStream out) throws IOException
    {
        byte[] body = body();
        out.writeInt(m_len - m_pos);
        out.writeInt(m_msgNo);
        out.writeInt(m_version);
        out.write(body, m_pos, m_len - m_pos);
        out.flush();
    }

    /** Reads a frame header and its body. */
    public void recv(DataInputStream in) throws IOException
    {
        int size = in.readInt();
        m_msgNo = in.readInt();
        m_version = in.readInt();
        if (size < 0)
            throw new IOException("Invalid message size " + size);
        byte[] body = new byte[size];
        in.readFully(body);
        m_body = body;
        m_len = size;
        m_pos = 0;
        m_fields = null;
    }

    /** Appends raw body bytes (a body read elsewhere, without its frame header). */
    public void putBinBytes(byte[] bytes, int off, int len)
    {
        byte[] body = body();
        byte[] all = new byte[m_len + len];
        System.arraycopy(body, 0, all, 0, m_len);
        System.arraycopy(bytes, off, all, m_len, len);
        m_body = all;
        m_len = all.length;
        m_fields = null;
    }

    /** Sets the position in the body where decoding starts. */
    public void setPos(int pos)
    {
        body();
        m_pos = pos;
        m_fields = null;
    }

    public Object get(String key)
    {
        return fields().get(key);
    }

    public void put(String key, Object value)
    {
        fields().put(key, value);
        m_body = null;
    }

    private Map<String, Object> fields()
    {
        if (m_fields == null && m_len == m_pos)
            m_fields = new HashMap<String, Object>();
        if (m_fields == null)
        {
            try
            {
                ObjectInputStream in = new FieldInputStream(new ByteArrayInputStream(m_body, m_pos, m_len - m_pos));
                @SuppressWarnings("unchecked")
                HashMap<String, Object> fields = (HashMap<String, Object>) in.readObject();
                m_fields = fields;
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Undecodable interaction message: " + e, e);
            }
        }
        return m_fields;
    }

    private byte[] body()
    {
        if (m_body == null)
        {
            try
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(m_fields);
                out.close();
                m_body = bytes.toByteArray();
                m_len = m_body.length;
                m_pos = 0;
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Unencodable interaction field: " + e, e);
            }
        }
        return m_body;
    }

    // =========================================================================
    //  INTERACTIONS
    // =========================================================================

    /** Puts a client request: type, user, filters, modes, args and the input row lists. */
    public void putCltIxn(IxnSvc ixn)
    {
        put(IXN_TYPE, ixn.m_ixnType);
        put(USR_LOGIN, ixn.m_usrLogin);
        put("usrPass", ixn.m_usrPass);
        put("usrGroups", ixn.m_usrGroups);
        put("smtCode", ixn.m_smtCode);
        put("segCodeFilter", ixn.m_segCodeFilter);
        put("segAttrFilter", ixn.m_segAttrFilter);
        put("recStatFilter", ixn.m_recStatFilter);
        put("memStatFilter", ixn.m_memStatFilter);
        put("memType", ixn.m_memType);
        put("entType", ixn.m_entType);
        put("cvwName", ixn.m_cvwName);
        put("args", ixn.m_args);
        put("argsExt", ixn.m_argsExt);
        put("keyType", ixn.m_keyType);
        put("getType", ixn.m_getType);
        put("putType", ixn.m_putType);
        put("memMode", ixn.m_memMode);
        put("matchMode", ixn.m_matchMode);
        put("audMode", ixn.m_audMode);
        put("inpMcbString", ixn.m_inpMcbString);
        put(DIC_VERNO, ixn.m_dicVerno);
        put("inpAud", rows(ixn.m_inpAudRowList));
        put("inpDic", rows(ixn.m_inpDicRowList));
        put("inpMem", rows(ixn.m_inpMemRowList));
    }

    /** Reads a client request into ixn; rows go into the input row lists ixn has. */
    public void getCltIxn(IxnSvc ixn)
    {
        ixn.m_ixnType = (IxnType) get(IXN_TYPE);
        ixn.m_usrLogin = (String) get(USR_LOGIN);
        ixn.m_usrPass = (String) get("usrPass");
        ixn.m_usrGroups = (String[]) get("usrGroups");
        ixn.m_smtCode = (String) get("smtCode");
        ixn.m_segCodeFilter = (String) get("segCodeFilter");
        ixn.m_segAttrFilter = (String) get("segAttrFilter");
        ixn.m_recStatFilter = (String) get("recStatFilter");
        ixn.m_memStatFilter = (String) get("memStatFilter");
        ixn.m_memType = (String) get("memType");
        ixn.m_entType = (String) get("entType");
        ixn.m_cvwName = (String) get("cvwName");
        ixn.m_args = (String) get("args");
        ixn.m_argsExt = get("argsExt");
        ixn.m_keyType = (KeyType) get("keyType");
        ixn.m_getType = (GetType) get("getType");
        ixn.m_putType = (PutType) get("putType");
        ixn.m_memMode = (MemMode) get("memMode");
        ixn.m_matchMode = (MatchMode) get("matchMode");
        ixn.m_audMode = (AudMode) get("audMode");
        ixn.m_inpMcbString = (String) get("inpMcbString");
        ixn.m_dicVerno = num(get(DIC_VERNO));
        addRows(ixn.m_inpAudRowList, get("inpAud"));
        addRows(ixn.m_inpDicRowList, get("inpDic"));
        addRows(ixn.m_inpMemRowList, get("inpMem"));
    }

    /** Puts a server reply: error, counts, the result object and the output row lists. */
    public void putSrvIxn(IxnSvc ixn)
    {
        put(IXN_TYPE, ixn.m_ixnType);
        put(RET_CODE, ixn.m_retCode);
        put(SMT_ERR_CODE, ixn.m_errno);
        put(ERR_TEXT, ixn.m_outMsgString);
        put("outMcbString", ixn.m_outMcbString);
        put("rowsFound", ixn.m_rowsFound);
        put(DIC_VERNO, ixn.m_dicVerno);
        put("audMode", ixn.m_audMode);
        put("resultArgsExt", ixn.m_resultArgsExt);
        put("outAud", rows(ixn.m_outAudRowList));
        put("outDic", rows(ixn.m_outDicRowList));
        put("outMem", rows(ixn.m_outMemRowList));
    }

    /** Reads a server reply into ixn; rows go into the output row lists ixn has. */
    public void getSrvIxn(IxnSvc ixn)
    {
        if (get(IXN_TYPE) != null)
            ixn.m_ixnType = (IxnType) get(IXN_TYPE);
        ixn.m_retCode = num(get(RET_CODE));
        ixn.m_errno = num(get(SMT_ERR_CODE));
        ixn.m_outMsgString = (String) get(ERR_TEXT);
        ixn.m_outMcbString = (String) get("outMcbString");
        ixn.m_rowsFound = num(get("rowsFound"));
        ixn.m_dicVerno = num(get(DIC_VERNO));
        if (get("audMode") != null)
            ixn.m_audMode = (AudMode) get("audMode");
        ixn.m_resultArgsExt = get("resultArgsExt");
        addRows(ixn.m_outAudRowList, get("outAud"));
        addRows(ixn.m_outDicRowList, get("outDic"));
        addRows(ixn.m_outMemRowList, get("outMem"));
    }

    private static int num(Object value)
    {
        return value == null ? 0 : ((Number) value).intValue();
    }

    private static ArrayList<Row> rows(RowList list)
    {
        if (list == null)
            return null;
        ArrayList<Row> rows = new ArrayList<Row>(list.size());
        for (RowIterator it = list.rows(); it.hasMoreRows();)
            rows.add(it.nextRow());
        return rows;
    }

    private static void addRows(RowList list, Object rows)
    {
        if (list != null && rows != null)
            for (Object row : (List<?>) rows)
                list.addRow((Row) row);
    }

    /** Reads only the JDK's value and collection classes and the hub's own classes off the wire. */
    private static class FieldInputStream extends ObjectInputStream
    {
        FieldInputStream(InputStream in) throws IOException
        {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
            String name = desc.getName().replaceFirst("^\\[+L?", "");
            if (name.length() > 1 && !name.startsWith("java.lang.") && !name.startsWith("java.util.")
                && !name.startsWith("java.math.") && !name.startsWith("java.sql.")
                && !name.startsWith("madison.") && !name.startsWith("com.cyrelor."))
                throw new ClassNotFoundException("Class not allowed in an interaction message: " + desc.getName());
            return super.resolveClass(desc);
        }
    }
}
