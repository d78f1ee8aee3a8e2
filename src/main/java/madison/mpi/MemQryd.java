/*
 * Holds one query row of a member, with its role number, value and source number, and an entity
 * number carried as a nonDb field.
 */
package madison.mpi;

/** Query row of a member. */
public class MemQryd extends MemRow
{
    private static final long serialVersionUID = 1L;

    @Fld(nonDb = true) private long entRecno;
    private int qryRole;
    private String qryVal;
    private int srcRecno;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public int getQryRole() { return qryRole; } public void setQryRole(int v) { qryRole = v; }
    public String getQryVal() { return qryVal; } public void setQryVal(String v) { qryVal = v; }
    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
}
