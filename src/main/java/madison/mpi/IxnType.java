package madison.mpi;

/**
 * Interaction type. The name is the interaction code (the key of the IXNHEAD row, see
 * {@link #toString()}); the int code is stable and is the interaction's ixnRecno in the dictionary.
 * Each Java logic is registered under the type named after its class (IxnRelPutLogic: RELPUT).
 */
public enum IxnType
{
    UNKNOWN(0), NATIVE(1), AUDGET(2), AUDSEARCHHIST(3), DICGENKEY(4), DICGET(5), DICPUT(6), ENTMNGMEM(7),
    GRPGETINFO(8), MEMDELETE(9), MEMDROP(10), MEMGET(11), MEMGETHIST(12), MEMMERGE(13), MEMPUT(14),
    MEMPUTBULK(15), MEMPUTQUAL(16), MEMUNDELETE(17), MEMUNDO(18), MEMUNMERGE(19), MEMUNPUT(20),
    NETGETINFO(21), RELDELETE(22), RELGET(23), RELGETHIST(24), RELLINKER(25), RELMOVE(26), RELPATHTOROOT(27),
    RELPUT(28), RELSEARCH(29), RELSEARCHCOUNT(30), RELTSKDELETE(31), RELTSKGET(32), RELTSKRESOLVE(33),
    RELTSKSEARCH(34), TAGDELETE(35), TAGENGINE(36), TAGGET(37), TAGPUT(38), TAGRESET(39), TSKGET(40),
    TSKPUT(41), TSKPUTBYCRITERIA(42), TSKSEARCH(43), TSKSEARCHCOUNT(44), USRGETINFO(45);

    private final int m_code;

    IxnType(int code) { m_code = code; }

    public int toInt() { return m_code; }

    /** The type of an int code, or UNKNOWN. */
    public static IxnType fromInt(int code)
    {
        for (IxnType t : values())
            if (t.m_code == code)
                return t;
        return UNKNOWN;
    }

    /** The type of an interaction code (any case), or UNKNOWN. */
    public static IxnType fromString(String code)
    {
        if (code != null)
            for (IxnType t : values())
                if (t.name().equalsIgnoreCase(code.trim()))
                    return t;
        return UNKNOWN;
    }

    /** The interaction code. */
    @Override
    public String toString() { return name(); }
}
