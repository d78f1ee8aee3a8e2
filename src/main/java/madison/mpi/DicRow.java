/*
 * Adds two audit record numbers and a record status to every dictionary row; concrete rows such as
 * EntType and GrpHead extend it with their own columns.
 */
package madison.mpi;

/** A row of a dictionary table. */
public abstract class DicRow extends Row
{
    private static final long serialVersionUID = 1L;

    private long caudRecno;
    private long maudRecno;
    private String recStat;

    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
    public String getRecStat() { return recStat; } public void setRecStat(String v) { recStat = v; }
}
