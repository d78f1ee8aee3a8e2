package madison.mpi;

/** A row of a member: head, attribute, task or entity row. */
public abstract class MemRow extends Row
{
    private static final long serialVersionUID = 1L;

    private long memRecno;

    public long getMemRecno() { return memRecno; } public void setMemRecno(long v) { memRecno = v; }

    public abstract long getEntRecno(); public abstract void setEntRecno(long v);

    /** The member head this row belongs to, when the reader attached it. */
    private transient MemHead memHead;

    public MemHead getMemHead() { return memHead; } public void setMemHead(MemHead v) { memHead = v; }
}
