package madison.mpi;

/** What a get returns: the members asked for or their whole entities. */
public enum GetType
{
    UNKNOWN(0), ASMEMBER(1), ASENTITY(2);

    private final int m_code;

    GetType(int code) { m_code = code; }

    public int toInt() { return m_code; }
}
