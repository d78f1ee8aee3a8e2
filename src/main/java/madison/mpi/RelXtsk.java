/*
 * Auditable bean of a task on one side of a relationship, holding the task's number, type, status
 * and user numbers with the relationship type, side and recno as plain properties. Nothing here
 * checks side or recno, so any value is stored as given, and the long fields hold recnos beyond
 * the int range.
 */
package madison.mpi;

/** Task of a relationship side; recno is the link or entity recno, side "L"/"R". */
public class RelXtsk extends AuditableBean
{
    private static final long serialVersionUID = 1L;

    private long tskRecno;
    private int tskTypeno;
    private int tskStatno;
    private int usrRecno;
    private int relTypeno;
    private String side;
    private long recno;

    public long getTskRecno() { return tskRecno; } public void setTskRecno(long v) { tskRecno = v; }
    public int getTskTypeno() { return tskTypeno; } public void setTskTypeno(int v) { tskTypeno = v; }
    public int getTskStatno() { return tskStatno; } public void setTskStatno(int v) { tskStatno = v; }
    public int getUsrRecno() { return usrRecno; } public void setUsrRecno(int v) { usrRecno = v; }
    public int getRelTypeno() { return relTypeno; } public void setRelTypeno(int v) { relTypeno = v; }
    public String getSide() { return side; } public void setSide(String v) { side = v; }
    public long getRecno() { return recno; } public void setRecno(long v) { recno = v; }
}
