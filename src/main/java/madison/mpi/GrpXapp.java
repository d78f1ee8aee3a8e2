/*
 * Links one user group to one application by their record numbers; each row is one grant.
 */
package madison.mpi;

/** Group to application permission row. */
public class GrpXapp extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int grpRecno;
    private int appRecno;

    public int getGrpRecno() { return grpRecno; } public void setGrpRecno(int v) { grpRecno = v; }
    public int getAppRecno() { return appRecno; } public void setAppRecno(int v) { appRecno = v; }
}
