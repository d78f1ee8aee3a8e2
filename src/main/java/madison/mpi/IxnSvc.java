/*
 * Holds the whole request and reply state of one interaction and sends it. Subclasses fill the
 * fields (row lists, types, argsExt) and call run. run picks the login (authUsr, else the login
 * already set, else the context's), writes the object into a Msg with putCltIxn, and then puts the
 * caller's login fields back. It then exchanges messages through Context.sendRecv and reads the
 * reply into the same fields with getSrvIxn. Because request and reply share these fields, an
 * instance keeps the last run's results until the next run or clear.
 */
package madison.mpi;

/**
 * The state of one interaction: its type, user, filters, modes, arguments, row lists and, after it
 * ran, its error code (m_retCode), SMT error code (m_errno) and error text (m_outMsgString).
 * execute sends it through the context and reads the reply back into it.
 */
public class IxnSvc
{
    protected Context m_ctx;
    protected IxnType m_ixnType;

    protected String m_usrLogin;
    protected String m_usrPass;
    protected String[] m_usrGroups;
    protected String m_smtCode;

    protected String m_segCodeFilter;
    protected String m_segAttrFilter;
    protected String m_recStatFilter;
    protected String m_memStatFilter;
    protected String m_memType;
    protected String m_entType;
    protected String m_cvwName;

    protected String m_args;
    /**
     * Typed arguments of interactions that pass objects, such as a Long and an Integer for
     * RELPATHTOROOT or a list copy for RELSEARCH; m_resultArgsExt receives the typed result, and
     * run sets it to null before each send.
     */
    protected Object m_argsExt;
    protected Object m_resultArgsExt;

    protected KeyType m_keyType;
    protected GetType m_getType;
    protected PutType m_putType;
    protected MemMode m_memMode;
    protected MatchMode m_matchMode;
    /**
     * Starts at UNKNOWN rather than null, and clear sets it back to UNKNOWN, so getAudMode returns
     * null only if a caller has set null.
     */
    protected AudMode m_audMode = AudMode.UNKNOWN;

    protected AudRowList m_inpAudRowList;
    protected DicRowList m_inpDicRowList;
    protected MemRowList m_inpMemRowList;
    protected AudRowList m_outAudRowList;
    protected DicRowList m_outDicRowList;
    protected MemRowList m_outMemRowList;

    protected String m_inpMcbString;
    protected String m_outMcbString;
    protected String m_outMsgString;
    protected int m_dicVerno;
    protected int m_errno;
    protected int m_retCode;
    protected int m_rowsFound;

    public IxnSvc(Context ctx, IxnType ixnType)
    {
        m_ctx = ctx;
        m_ixnType = ixnType;
    }

    public Context getContext() { return m_ctx; }

    protected MpiNetRR getMpiNet() { return m_ctx.getMpiNet(); }

    public IxnType getIxnType() { return m_ixnType; }
    public void setIxnType(IxnType ixnType) { m_ixnType = ixnType; }

    public String getUsrLogin() { return m_usrLogin; }
    public void setUsrLogin(String usrLogin) { m_usrLogin = usrLogin; }
    public String getUsrPass() { return m_usrPass; }
    public void setUsrPass(String usrPass) { m_usrPass = usrPass; }
    public String[] getUsrGroups() { return m_usrGroups; }
    public void setUsrGroups(String[] usrGroups) { m_usrGroups = usrGroups; }

    /** The language_COUNTRY code of the messages the interaction wants. */
    public String getSmtCode() { return m_smtCode; }
    public void setSmtCode(String smtCode) { m_smtCode = smtCode; }

    public String getSegCodeFilter() { return m_segCodeFilter; }
    public void setSegCodeFilter(String segCodeFilter) { m_segCodeFilter = segCodeFilter; }
    public void setSegAttrFilter(String segAttrFilter) { m_segAttrFilter = segAttrFilter; }
    public String getRecStatFilter() { return m_recStatFilter; }
    public void setRecStatFilter(String recStatFilter) { m_recStatFilter = recStatFilter; }
    public void setMemStatFilter(String memStatFilter) { m_memStatFilter = memStatFilter; }
    public void setMemType(String memType) { m_memType = memType; }
    public String getEntType() { return m_entType; }
    public void setEntType(String entType) { m_entType = entType; }
    public void setCvwName(String cvwName) { m_cvwName = cvwName; }
    /** The composite view applied to the reply (set with setCvwName). */
    public String getViewName() { return m_cvwName; }

    public String getArgs() { return m_args; }
    public void setArgs(String args) { m_args = args; }
    public Object getArgsExt() { return m_argsExt; }
    public void setArgsExt(Object argsExt) { m_argsExt = argsExt; }
    public Object getResultArgsExt() { return m_resultArgsExt; }
    public void setResultArgsExt(Object resultArgsExt) { m_resultArgsExt = resultArgsExt; }

    public void setKeyType(KeyType keyType) { m_keyType = keyType; }
    public void setGetType(GetType getType) { m_getType = getType; }
    public void setPutType(PutType putType) { m_putType = putType; }
    public void setMemMode(MemMode memMode) { m_memMode = memMode; }
    public void setMatchMode(MatchMode matchMode) { m_matchMode = matchMode; }
    public AudMode getAudMode() { return m_audMode; }
    public void setAudMode(AudMode audMode) { m_audMode = audMode; }

    /** Error code of the last execution (OK when none). */
    public ErrCode getErrCode()
    {
        // An int that ErrCode does not know (fromInt gives null) is reported as EINTERNAL, so
        // callers never get a null code back.
        ErrCode errCode = ErrCode.fromInt(m_retCode);
        return errCode == null ? ErrCode.EINTERNAL : errCode;
    }
    public int getSmtErrCode() { return m_errno; }
    public String getErrText() { return m_outMsgString; }

    /** Clears everything but the context and the interaction type. */
    public void clear()
    {
        // Chained assignments null every listed field; m_ctx and m_ixnType are kept, so the same
        // object can be filled and run again.
        m_usrLogin = m_usrPass = m_smtCode = m_segCodeFilter = m_segAttrFilter = m_recStatFilter = null;
        m_memStatFilter = m_memType = m_entType = m_cvwName = m_args = null;
        m_usrGroups = null;
        m_argsExt = m_resultArgsExt = null;
        m_keyType = null;
        m_getType = null;
        m_putType = null;
        m_memMode = null;
        m_matchMode = null;
        m_audMode = AudMode.UNKNOWN;
        m_inpAudRowList = m_outAudRowList = null;
        m_inpDicRowList = m_outDicRowList = null;
        m_inpMemRowList = m_outMemRowList = null;
        m_inpMcbString = m_outMcbString = m_outMsgString = null;
        m_dicVerno = m_errno = m_retCode = m_rowsFound = 0;
    }

    /** Sends the interaction as it stands, on behalf of authUsr (null: the context's user). */
    public boolean execute(UsrHead authUsr)
    {
        // Unlike the typed execute methods of subclasses, this one sends whatever was set through
        // the setters, so the caller builds the request by hand.
        return run(authUsr);
    }

    /**
     * Sends the interaction and reads the reply into the output row lists and error fields.
     * Returns true when the reply carries no error.
     */
    protected boolean run(UsrHead authUsr)
    {
        // Saves the caller's login and password so that a substitute used for this send does not
        // stay in the fields; both are put back right after putCltIxn has written the message.
        String usrLogin = m_usrLogin;
        String usrPass = m_usrPass;
        // Order of choice: an authUsr with a login wins, with its password taken even if null;
        // then a login already set here; then the context's user. For example, run(null) with
        // m_usrLogin unset sends the context's login and password.
        if (authUsr != null && authUsr.getUsrLogin() != null)
        {
            m_usrLogin = authUsr.getUsrLogin();
            m_usrPass = authUsr.getUsrPass();
        }
        else if (m_usrLogin == null)
        {
            m_usrLogin = m_ctx.getAuthUsrLogin();
            m_usrPass = m_ctx.getAuthUsrPass();
        }
        // Groups come from the context only when unset, and unlike the login they are not
        // restored, so the context's groups remain in m_usrGroups after the run.
        if (m_usrGroups == null)
            m_usrGroups = m_ctx.getAuthUsrGroups();
        // Clears the previous reply first, so a failure below cannot leave an older code, text or
        // result readable.
        m_retCode = m_errno = m_rowsFound = 0;
        m_outMsgString = null;
        m_resultArgsExt = null;

        Msg send = new Msg();
        // The message is written from the fields as they stand here, so every request field must
        // be set before this point.
        send.putCltIxn(this);
        m_usrLogin = usrLogin;
        m_usrPass = usrPass;
        Msg recv = new Msg();
        ErrCode errCode = m_ctx.sendRecv(send, recv);
        // On a transport failure, the transport's own ErrCode goes into m_retCode with a text
        // naming the interaction type and the code, and the reply is not read.
        if (errCode != ErrCode.OK)
        {
            m_retCode = errCode.toInt();
            m_outMsgString = "Interaction " + m_ixnType + " not delivered: " + errCode;
            return false;
        }
        try
        {
            // Reads the reply into this object's fields, including m_retCode, m_errno and
            // m_outMsgString.
            recv.getSrvIxn(this);
        }
        catch (RuntimeException e)
        {
            // A reply that throws a RuntimeException while being read is reported as ECOMM, with
            // the exception's message in the error text.
            m_retCode = ErrCode.ECOMM.toInt();
            m_outMsgString = "Interaction " + m_ixnType + " reply not readable: " + e.getMessage();
            return false;
        }
        // True only when the reply's code equals OK; getErrCode, getSmtErrCode and getErrText give
        // the details either way.
        return m_retCode == ErrCode.OK.toInt();
    }
}
