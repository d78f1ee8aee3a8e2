/*
 * Carries one row of an entity work queue. EntIque and EntOque pass their segment code to the
 * constructor, and getRowSegCode returns that code, so one class serves both queues. Each row
 * names a member and an entity, a work code from the WRKCODE constants, an owner and a priority.
 * clone copies the row through the superclass so a queued row can be duplicated and then changed.
 */
package madison.mpi;

/** Row of an entity work queue. */
public class EntQueRow extends MemRow implements Cloneable
{
    private static final long serialVersionUID = 1L;

    private long entRecno;
    private int srcRecno;
    private int entTypeno;
    private long audRecno;
    private int usrRecno;
    private String wrkCode;
    /**
     * EntOque uses "new" as the owner of a row no engine has taken.
     */
    private String wrkOwner;
    /**
     * EntOque defines 1 as the priority of relationship work rows.
     */
    private short wrkPrior;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
    public int getEntTypeno() { return entTypeno; } public void setEntTypeno(int v) { entTypeno = v; }
    public long getAudRecno() { return audRecno; } public void setAudRecno(long v) { audRecno = v; }
    public int getUsrRecno() { return usrRecno; } public void setUsrRecno(int v) { usrRecno = v; }
    public String getWrkCode() { return wrkCode; } public void setWrkCode(String v) { wrkCode = v; }
    public String getWrkOwner() { return wrkOwner; } public void setWrkOwner(String v) { wrkOwner = v; }
    public short getWrkPrior() { return wrkPrior; } public void setWrkPrior(short v) { wrkPrior = v; }

    /**
     * Values for wrkCode. Each one is six characters long, and they fall into groups for member,
     * entity, task and relationship work, plus REPROC.
     */
    public static final String WRKCODE_MEM_CREATE = "MEMCRE";
    public static final String WRKCODE_MEM_LINK = "MEMLNK";
    public static final String WRKCODE_MEM_UNLINK = "MEMUNL";
    public static final String WRKCODE_MEM_DELETE = "MEMDEL";
    public static final String WRKCODE_MEM_UNDELETE = "MEMUND";
    public static final String WRKCODE_MEM_UPDATE = "MEMUPD";
    public static final String WRKCODE_MEM_MERGE = "MEMMRG";
    public static final String WRKCODE_MEM_UNMERGE = "MEMUNM";
    public static final String WRKCODE_REPROCESS = "REPROC";
    public static final String WRKCODE_ENT_CREATE = "ENTCRE";
    public static final String WRKCODE_ENT_UPDATE = "ENTUPD";
    public static final String WRKCODE_ENT_DELETE = "ENTDEL";
    public static final String WRKCODE_TSK_CREATED = "TSKCRE";
    public static final String WRKCODE_TSK_UPDATED = "TSKUPD";
    public static final String WRKCODE_TSK_RESOLVED = "TSKRES";
    public static final String WRKCODE_TSK_DELETED = "TSKDEL";
    public static final String WRKCODE_REL_CREATE = "RELCRE";
    public static final String WRKCODE_REL_UPDATE = "RELUPD";
    public static final String WRKCODE_REL_DELETE = "RELDEL";

    /** The queue segment of the row (EntIque, EntOque, ...). */
    private final String segCode;

    /**
     * segCode is final and set only here, so a row never moves to another queue segment. This
     * constructor leaves memRecno and entRecno at zero.
     */
    public EntQueRow(String segCode) { this.segCode = segCode; }
    /**
     * this(segCode) fixes the segment first. The member number is then set through MemRow's setter
     * and the entity number through this class's.
     */
    public EntQueRow(String segCode, long memRecno, long entRecno) { this(segCode); setMemRecno(memRecno); setEntRecno(entRecno); }

    public String getSegCode() { return segCode; }

    /**
     * Returns the code held by the instance rather than one per class, so EntIque and EntOque rows
     * each report their own segment.
     */
    @Override
    public String getRowSegCode() { return segCode; }

    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // The checked exception is wrapped in IllegalStateException, so callers of clone need
            // not catch it.
            throw new IllegalStateException(e);
        }
    }
}
