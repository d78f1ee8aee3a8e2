package madison.mpi;

/** Audit row naming a member touched by an audited interaction. */
public class AudXmem extends Row
{
    private static final long serialVersionUID = 1L;

    private long audRecno;
    private long memRecno;

    public long getAudRecno() { return audRecno; } public void setAudRecno(long v) { audRecno = v; }
    public long getMemRecno() { return memRecno; } public void setMemRecno(long v) { memRecno = v; }
}
