/*
 * A dictionary row for a source: its recno and code and the number of the member type it belongs
 * to.
 */
package madison.mpi;

/** Source row. */
public class SrcHead extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int srcRecno;
    private String srcCode;
    private int memTypeno;

    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
    public String getSrcCode() { return srcCode; } public void setSrcCode(String v) { srcCode = v; }
    public int getMemTypeno() { return memTypeno; } public void setMemTypeno(int v) { memTypeno = v; }
}
