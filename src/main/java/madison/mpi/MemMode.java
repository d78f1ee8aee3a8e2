package madison.mpi;

/** How a put treats attributes missing from the input. */
public enum MemMode
{
    UNKNOWN(0), EXPLICIT(1);

    private final int m_code;

    MemMode(int code) { m_code = code; }

    public int toInt() { return m_code; }
}
