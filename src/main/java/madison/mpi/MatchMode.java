package madison.mpi;

/** When a put matches and links the member. */
public enum MatchMode
{
    UNKNOWN(0), IMMEDIATE(1);

    private final int m_code;

    MatchMode(int code) { m_code = code; }

    public int toInt() { return m_code; }
}
