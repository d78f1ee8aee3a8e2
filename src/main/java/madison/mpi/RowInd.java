package madison.mpi;

/** Row indicator: what a put does with a row. NONE (0) is the value of a row as read. */
public enum RowInd
{
    NONE(0), IGNORE(1), UPDATE(2), DELETE(3), INSERT(4);

    private final int m_code;

    RowInd(int code) { m_code = code; }

    public int toInt() { return m_code; }
}
