/*
 * Links one user group to one interaction, by the ixnRecno of an IxnHead; each row is one grant.
 */
package madison.mpi;

/** Group to interaction permission row. */
public class GrpXixn extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int grpRecno;
    private int ixnRecno;

    public int getGrpRecno() { return grpRecno; } public void setGrpRecno(int v) { grpRecno = v; }
    public int getIxnRecno() { return ixnRecno; } public void setIxnRecno(int v) { ixnRecno = v; }
}
