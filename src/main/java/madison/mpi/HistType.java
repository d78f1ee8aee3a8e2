package madison.mpi;

/** Kind of history an audit search returns. */
public enum HistType
{
    MEMHEAD(1), MEMATTRS(2), ENTITY(3), RELLINK(4), RELATTRS(5);

    private final int m_code;

    HistType(int code) { m_code = code; }

    public int toInt() { return m_code; }
}
