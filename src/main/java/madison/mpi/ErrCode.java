package madison.mpi;

/** Error code of an interaction. */
public enum ErrCode
{
    OK(0), EINVAL(1), ENOMEM(2), ECOMM(3), EINTERNAL(4), EODBC(5), ENOREC(6), EEXISTS(7), EPERM(8);

    private final int m_code;

    ErrCode(int code) { m_code = code; }

    public int toInt() { return m_code; }

    /** The constant of a code, or null. */
    public static ErrCode fromInt(int code)
    {
        for (ErrCode v : values())
            if (v.m_code == code)
                return v;
        return null;
    }
}
