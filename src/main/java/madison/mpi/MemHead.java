/*
 * Holds one member head row: the member's sequence, source number, identifier, status, version and
 * audit numbers. It also carries nonDb values (entity number, source code, match score, the four
 * times) that ride along without being segment columns. MemRowList counts these rows for its
 * member count and their distinct non-zero entRecnos for its entity count.
 */
package madison.mpi;

import java.util.Date;

/** Member head row. */
public class MemHead extends MemRow implements Auditable
{
    private static final long serialVersionUID = 1L;

    /**
     * An entRecno of 0 is skipped by MemRowList.getEntityCount, so it stands for a member with no
     * entity.
     */
    @Fld(nonDb = true) private long entRecno;
    private int memSeqno;
    private int srcRecno;
    @Fld(nonDb = true) private String srcCode;
    private String memIdnum;
    private String memStat;
    private int memVerno;
    /**
     * Held as a short, unlike the int and long numbers around it.
     */
    @Fld(nonDb = true) private short matchScore;
    private long caudRecno;
    private long maudRecno;
    @Fld(nonDb = true) private Date recCtime;
    @Fld(nonDb = true) private Date recMtime;
    @Fld(nonDb = true) private Date srcFtime;
    @Fld(nonDb = true) private Date srcLtime;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public int getMemSeqno() { return memSeqno; } public void setMemSeqno(int v) { memSeqno = v; }
    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
    public String getSrcCode() { return srcCode; } public void setSrcCode(String v) { srcCode = v; }
    public String getMemIdnum() { return memIdnum; } public void setMemIdnum(String v) { memIdnum = v; }
    public String getMemStat() { return memStat; } public void setMemStat(String v) { memStat = v; }
    public int getMemVerno() { return memVerno; } public void setMemVerno(int v) { memVerno = v; }
    public short getMatchScore() { return matchScore; } public void setMatchScore(short v) { matchScore = v; }
    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
    public Date getRecCtime() { return recCtime; } public void setRecCtime(Date v) { recCtime = v; }
    public Date getRecMtime() { return recMtime; } public void setRecMtime(Date v) { recMtime = v; }
    public Date getSrcFtime() { return srcFtime; } public void setSrcFtime(Date v) { srcFtime = v; }
    public Date getSrcLtime() { return srcLtime; } public void setSrcLtime(Date v) { srcLtime = v; }

    public MemHead() {}
    /**
     * These constructors set only the keys; every other field stays 0 or null until set, so
     * MemHead(memRecno) leaves entRecno at 0.
     */
    public MemHead(long memRecno) { setMemRecno(memRecno); }
    public MemHead(long memRecno, long entRecno) { setMemRecno(memRecno); setEntRecno(entRecno); }
}
