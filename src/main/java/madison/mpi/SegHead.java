/*
 * A dictionary row describing a segment: its recno and code, a version number and a history flag.
 */
package madison.mpi;

/** Segment row. */
public class SegHead extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int segRecno;
    private String segCode;
    private int segVerno;
    /**
     * Its Fld size makes the field one character wide instead of the default string width.
     */
    @Fld(size = 1) private String hasHistory;

    public int getSegRecno() { return segRecno; } public void setSegRecno(int v) { segRecno = v; }
    public String getSegCode() { return segCode; } public void setSegCode(String v) { segCode = v; }
    public int getSegVerno() { return segVerno; } public void setSegVerno(int v) { segVerno = v; }
    public String getHasHistory() { return hasHistory; } public void setHasHistory(String v) { hasHistory = v; }
}
