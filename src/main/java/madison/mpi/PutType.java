package madison.mpi;

/** How a put treats existing rows. */
public enum PutType
{
    UNKNOWN(0), INSERT_UPDATE(1);

    private final int m_code;

    PutType(int code) { m_code = code; }

    public int toInt() { return m_code; }
}
