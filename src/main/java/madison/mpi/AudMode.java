package madison.mpi;

/** Audit mode of an interaction. */
public enum AudMode
{
    UNKNOWN(0), AUDHEAD(1);

    private final int m_code;

    AudMode(int code) { m_code = code; }

    public int toInt() { return m_code; }
}
