/*
 * Holds one cross-reference row of a member: entity number, type number, a second member number
 * (supMemRecno) and the creating and modifying audit numbers.
 */
package madison.mpi;

/** Member cross-reference row. */
public class MemXeia extends MemRow
{
    private static final long serialVersionUID = 1L;

    /**
     * Unlike entRecno in the other member rows, this one has no nonDb mark, so it is a regular
     * field of the segment.
     */
    private long entRecno;
    private int eiaTypeno;
    private long supMemRecno;
    private long caudRecno;
    private long maudRecno;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public int getEiaTypeno() { return eiaTypeno; } public void setEiaTypeno(int v) { eiaTypeno = v; }
    public long getSupMemRecno() { return supMemRecno; } public void setSupMemRecno(long v) { supMemRecno = v; }
    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
}
