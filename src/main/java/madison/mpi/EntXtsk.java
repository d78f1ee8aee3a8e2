/*
 * Extends the shared task row with the entity it concerns. entRecno and entTypeno are columns,
 * while entType is nonDb and so is not stored in the table.
 */
package madison.mpi;

/** Task of an entity. */
public class EntXtsk extends XtskRow
{
    private static final long serialVersionUID = 1L;

    private long entRecno;
    @Fld(nonDb = true) private String entType;
    private int entTypeno;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public String getEntType() { return entType; } public void setEntType(String v) { entType = v; }
    public int getEntTypeno() { return entTypeno; } public void setEntTypeno(int v) { entTypeno = v; }
}
