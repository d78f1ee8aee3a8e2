/*
 * Holds a member's entity link: the current and previous entity numbers, the source number and two
 * audit record numbers, plus an entity number and four times. Fields marked nonDb through Fld are
 * not table columns, so the four times and entRecno travel with the row but are not columns of its
 * segment. It keeps its own caud/maud numbers because it extends MemRow, not DicRow.
 */
package madison.mpi;

import java.util.Date;

/** Entity link of a member. */
public class EntLink extends MemRow implements Auditable
{
    private static final long serialVersionUID = 1L;

    /**
     * entRecno is nonDb while curEntRecno and prevEntRecno are columns, so only those two entity
     * numbers belong to the stored link.
     */
    @Fld(nonDb = true) private long entRecno;
    private int srcRecno;
    private long curEntRecno;
    private long prevEntRecno;
    private long caudRecno;
    private long maudRecno;
    /**
     * These four times are nonDb, so they are not table columns of this segment.
     */
    @Fld(nonDb = true) private Date recCtime;
    @Fld(nonDb = true) private Date recMtime;
    @Fld(nonDb = true) private Date srcFtime;
    @Fld(nonDb = true) private Date srcLtime;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
    public long getCurEntRecno() { return curEntRecno; } public void setCurEntRecno(long v) { curEntRecno = v; }
    public long getPrevEntRecno() { return prevEntRecno; } public void setPrevEntRecno(long v) { prevEntRecno = v; }
    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
    public Date getRecCtime() { return recCtime; } public void setRecCtime(Date v) { recCtime = v; }
    public Date getRecMtime() { return recMtime; } public void setRecMtime(Date v) { recMtime = v; }
    public Date getSrcFtime() { return srcFtime; } public void setSrcFtime(Date v) { srcFtime = v; }
    public Date getSrcLtime() { return srcLtime; } public void setSrcLtime(Date v) { srcLtime = v; }
}
