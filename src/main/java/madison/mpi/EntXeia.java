/*
 * Holds one entity cross-reference row of a member: the entity number, a type number, a superior
 * entity number and the previous entity number, with two audit record numbers. srcCode, memIdnum
 * and the four times are marked nonDb through Fld, so they are carried with the row but are not
 * columns of its table. Like EntLink, it implements Auditable and keeps its own caud/maud numbers,
 * because it extends MemRow rather than DicRow.
 */
package madison.mpi;

import java.util.Date;

/** Entity cross-reference row. */
public class EntXeia extends MemRow implements Auditable
{
    private static final long serialVersionUID = 1L;

    private long entRecno;
    private int eiaTypeno;
    private long supEntRecno;
    private long prevEntRecno;
    /**
     * These two are nonDb, so they are not columns of this table.
     */
    @Fld(nonDb = true) private String srcCode;
    @Fld(nonDb = true) private String memIdnum;
    private long caudRecno;
    private long maudRecno;
    @Fld(nonDb = true) private Date recCtime;
    @Fld(nonDb = true) private Date recMtime;
    @Fld(nonDb = true) private Date srcFtime;
    @Fld(nonDb = true) private Date srcLtime;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public int getEiaTypeno() { return eiaTypeno; } public void setEiaTypeno(int v) { eiaTypeno = v; }
    public long getSupEntRecno() { return supEntRecno; } public void setSupEntRecno(long v) { supEntRecno = v; }
    public long getPrevEntRecno() { return prevEntRecno; } public void setPrevEntRecno(long v) { prevEntRecno = v; }
    public String getSrcCode() { return srcCode; } public void setSrcCode(String v) { srcCode = v; }
    public String getMemIdnum() { return memIdnum; } public void setMemIdnum(String v) { memIdnum = v; }
    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
    public Date getRecCtime() { return recCtime; } public void setRecCtime(Date v) { recCtime = v; }
    public Date getRecMtime() { return recMtime; } public void setRecMtime(Date v) { recMtime = v; }
    public Date getSrcFtime() { return srcFtime; } public void setSrcFtime(Date v) { srcFtime = v; }
    public Date getSrcLtime() { return srcLtime; } public void setSrcLtime(Date v) { srcLtime = v; }
}
