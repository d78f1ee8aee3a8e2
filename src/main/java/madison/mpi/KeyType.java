package madison.mpi;

/** Which key identifies the input rows of an interaction. */
public enum KeyType
{
    UNKNOWN(0), MEMRECNO(1), MEMIDNUM(2), ENTRECNO(3), TSKRECNO(4);

    private final int m_code;

    KeyType(int code) { m_code = code; }

    public int toInt() { return m_code; }

    /** The constant of a code, or UNKNOWN. */
    public static KeyType fromInt(int code)
    {
        for (KeyType v : values())
            if (v.m_code == code)
                return v;
        return UNKNOWN;
    }
}
