/*
 * A dictionary row defining a task type: its number, name and kind, and expDays as a whole number
 * of days.
 */
package madison.mpi;

/** Task type row. */
public class TskType extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int tskTypeno;
    private String tskType;
    private String tskKind;
    private int expDays;

    public int getTskTypeno() { return tskTypeno; } public void setTskTypeno(int v) { tskTypeno = v; }
    public String getTskType() { return tskType; } public void setTskType(String v) { tskType = v; }
    public String getTskKind() { return tskKind; } public void setTskKind(String v) { tskKind = v; }
    public int getExpDays() { return expDays; } public void setExpDays(int v) { expDays = v; }
}
