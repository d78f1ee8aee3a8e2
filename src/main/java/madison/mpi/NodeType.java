package madison.mpi;

/** Kind of node of a cluster configuration. */
public enum NodeType
{
    UNKNOWN(0), ENGINE(1);

    private final int m_code;

    NodeType(int code) { m_code = code; }

    public int toInt() { return m_code; }

    /** The constant of a code, or UNKNOWN. */
    public static NodeType fromInt(int code)
    {
        for (NodeType v : values())
            if (v.m_code == code)
                return v;
        return UNKNOWN;
    }
}
