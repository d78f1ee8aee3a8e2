/*
 * Links one user group to one composite view, by the cvwRecno of a CvwHead; each row is one grant.
 */
package madison.mpi;

/** Group to composite view permission row. */
public class GrpXcvw extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int grpRecno;
    private int cvwRecno;

    public int getGrpRecno() { return grpRecno; } public void setGrpRecno(int v) { grpRecno = v; }
    public int getCvwRecno() { return cvwRecno; } public void setCvwRecno(int v) { cvwRecno = v; }
}
