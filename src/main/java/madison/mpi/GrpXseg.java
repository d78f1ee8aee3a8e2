/*
 * Grants one user group a permission on a segment, optionally narrowed to a source and an
 * attribute. segPerm is kept as the given string and is not checked here. Unlike GrpHead, this row
 * defines no equals of its own.
 */
package madison.mpi;

/** Group permission on a segment (optionally one source and attribute); segPerm is "R" or "W". */
public class GrpXseg extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int grpRecno;
    private int segRecno;
    private int srcRecno;
    private int attrRecno;
    private String segPerm;

    public int getGrpRecno() { return grpRecno; } public void setGrpRecno(int v) { grpRecno = v; }
    public int getSegRecno() { return segRecno; } public void setSegRecno(int v) { segRecno = v; }
    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
    public int getAttrRecno() { return attrRecno; } public void setAttrRecno(int v) { attrRecno = v; }
    public String getSegPerm() { return segPerm; } public void setSegPerm(String v) { segPerm = v; }
}
