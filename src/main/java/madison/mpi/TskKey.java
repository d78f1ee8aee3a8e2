/*
 * An immutable value key for a task made of member recno, entity type number, task recno and task
 * kind. equals and hashCode both use all four parts, so equal keys hash alike in maps and sets.
 */
package madison.mpi;

/** Key of a task: member, entity type, task recno and task kind. */
public class TskKey implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final long memRecno;
    private final int entTypeno;
    private final long tskRecno;
    private final String tskKind;

    public TskKey(long memRecno, int entTypeno, long tskRecno, String tskKind)
    {
        this.memRecno = memRecno;
        this.entTypeno = entTypeno;
        this.tskRecno = tskRecno;
        this.tskKind = tskKind;
    }

    public long getMemRecno() { return memRecno; }
    public int getEntTypeno() { return entTypeno; }
    public long getTskRecno() { return tskRecno; }
    public String getTskKind() { return tskKind; }

    @Override
    public boolean equals(Object o)
    {
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof TskKey))
            return false;
        TskKey k = (TskKey) o;
        // Two null kinds count as equal; a null kind never equals a non-null one.
        return k.memRecno == memRecno && k.entTypeno == entTypeno && k.tskRecno == tskRecno
            && (tskKind == null ? k.tskKind == null : tskKind.equals(k.tskKind));
    }

    @Override
    public int hashCode() { return (int) (memRecno * 31 + tskRecno) * 31 + entTypeno + (tskKind == null ? 0 : tskKind.hashCode()); }

    @Override
    public String toString() { return "TskKey[" + memRecno + "," + entTypeno + "," + tskRecno + "," + tskKind + "]"; }
}
