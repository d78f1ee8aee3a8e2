/*
 * Holds one dictionary row for a member type: its number, its name and a history flag.
 */
package madison.mpi;

/** Member type row. */
public class MemType extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int memTypeno;
    private String memType;
    /**
     * Declared with size 1, so the flag is a single character in a String.
     */
    @Fld(size = 1) private String hasHistory;

    public int getMemTypeno() { return memTypeno; } public void setMemTypeno(int v) { memTypeno = v; }
    public String getMemType() { return memType; } public void setMemType(String v) { memType = v; }
    public String getHasHistory() { return hasHistory; } public void setHasHistory(String v) { hasHistory = v; }
}
