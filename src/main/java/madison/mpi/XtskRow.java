/*
 * Base of task rows kept for a member, an entity or an identity, marked Auditable. It holds the
 * stored task columns: type, status, source, owner and previous owner numbers, max score and audit
 * recnos. Beside them sit nonDb fields with the readable name or code for each number, plus
 * several times. The setters of those name fields return whether the value changed.
 */
package madison.mpi;

import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

/** A task row (of a member, an entity or an identity); the string setters report a change. */
public abstract class XtskRow extends MemRow implements Auditable
{
    private static final long serialVersionUID = 1L;

    private long tskRecno;
    private int tskTypeno;
    /**
     * nonDb companion of tskTypeno, carrying the type's name next to its number; the same pairing
     * holds for tskStat, srcCode, ownerName and prevOwnerName.
     */
    @Fld(nonDb = true) private String tskType;
    private int tskStatno;
    @Fld(nonDb = true) private String tskStat;
    private int srcRecno;
    @Fld(nonDb = true) private String srcCode;
    /**
     * Owner type and recno together say who owns the task; prevOwnerType and prevOwnerRecno keep
     * the same pair for the previous owner.
     */
    private String ownerType;
    private int ownerRecno;
    @Fld(nonDb = true) private String ownerName;
    private String prevOwnerType;
    private int prevOwnerRecno;
    @Fld(nonDb = true) private String prevOwnerName;
    /**
     * A short, while the maxScoreMin and maxScoreMax bounds of TskCriteria are int.
     */
    private short maxScore;
    @Fld(nonDb = true) private Date recMtimeBefore;
    private long caudRecno;
    private long maudRecno;
    /**
     * These four times are nonDb like the name fields, held on the bean only next to the stored
     * columns.
     */
    @Fld(nonDb = true) private Date recCtime;
    @Fld(nonDb = true) private Date recMtime;
    @Fld(nonDb = true) private Date srcFtime;
    @Fld(nonDb = true) private Date srcLtime;

    public long getTskRecno() { return tskRecno; } public void setTskRecno(long v) { tskRecno = v; }
    public int getTskTypeno() { return tskTypeno; } public void setTskTypeno(int v) { tskTypeno = v; }
    /**
     * ObjectUtils.equals treats null as equal to null, so null to null returns false and null to
     * "OPEN" returns true; the new value is stored either way.
     */
    public String getTskType() { return tskType; } public boolean setTskType(String v) { boolean c = !ObjectUtils.equals(tskType, v); tskType = v; return c; }
    public int getTskStatno() { return tskStatno; } public void setTskStatno(int v) { tskStatno = v; }
    public String getTskStat() { return tskStat; } public boolean setTskStat(String v) { boolean c = !ObjectUtils.equals(tskStat, v); tskStat = v; return c; }
    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
    /**
     * Same change report as setTskType: true only when the source code differs from the one held.
     */
    public String getSrcCode() { return srcCode; } public boolean setSrcCode(String v) { boolean c = !ObjectUtils.equals(srcCode, v); srcCode = v; return c; }
    public String getOwnerType() { return ownerType; } public void setOwnerType(String v) { ownerType = v; }
    public int getOwnerRecno() { return ownerRecno; } public void setOwnerRecno(int v) { ownerRecno = v; }
    /**
     * Reports a change of the owner's readable name; setting the same name again returns false.
     */
    public String getOwnerName() { return ownerName; } public boolean setOwnerName(String v) { boolean c = !ObjectUtils.equals(ownerName, v); ownerName = v; return c; }
    public String getPrevOwnerType() { return prevOwnerType; } public void setPrevOwnerType(String v) { prevOwnerType = v; }
    public int getPrevOwnerRecno() { return prevOwnerRecno; } public void setPrevOwnerRecno(int v) { prevOwnerRecno = v; }
    public String getPrevOwnerName() { return prevOwnerName; } public boolean setPrevOwnerName(String v) { boolean c = !ObjectUtils.equals(prevOwnerName, v); prevOwnerName = v; return c; }
    public short getMaxScore() { return maxScore; } public void setMaxScore(short v) { maxScore = v; }
    public Date getRecMtimeBefore() { return recMtimeBefore; } public void setRecMtimeBefore(Date v) { recMtimeBefore = v; }
    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
    public Date getRecCtime() { return recCtime; } public void setRecCtime(Date v) { recCtime = v; }
    public Date getRecMtime() { return recMtime; } public void setRecMtime(Date v) { recMtime = v; }
    public Date getSrcFtime() { return srcFtime; } public void setSrcFtime(Date v) { srcFtime = v; }
    public Date getSrcLtime() { return srcLtime; } public void setSrcLtime(Date v) { srcLtime = v; }
}
