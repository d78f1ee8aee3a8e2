package madison.mpi;

import java.util.Date;

/** A row with audit recnos and times. */
public abstract class AuditableBean extends Row implements Auditable
{
    private static final long serialVersionUID = 1L;

    private long caudRecno;
    private long maudRecno;
    @Fld(nonDb = true) private Date recCtime;
    @Fld(nonDb = true) private Date recMtime;
    @Fld(nonDb = true) private Date srcFtime;
    @Fld(nonDb = true) private Date srcLtime;

    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
    public Date getRecCtime() { return recCtime; } public void setRecCtime(Date v) { recCtime = v; }
    public Date getRecMtime() { return recMtime; } public void setRecMtime(Date v) { recMtime = v; }
    public Date getSrcFtime() { return srcFtime; } public void setSrcFtime(Date v) { srcFtime = v; }
    public Date getSrcLtime() { return srcLtime; } public void setSrcLtime(Date v) { srcLtime = v; }

    /** Recnos at or above this, and non-positive ones, stand for rows not stored yet. */
    private static final long RESERVED_BIG_RECNO = 0x7fff000000000000L;

    /** True when the recno is a placeholder of a row not stored yet (non-positive or reserved big). */
    public boolean isReservedBigRecno(long recno) { return recno <= 0 || recno >= RESERVED_BIG_RECNO; }
}
