/*
 * Holds one attribute rule of a composite view as a dictionary row: the view it belongs to (the
 * cvwRecno of a CvwHead), the attribute and source numbers it covers, and a function code with its
 * arguments. All fields are plain bean properties.
 */
package madison.mpi;

/** Attribute rule of a composite view. */
public class CvwXseg extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int cvwRecno;
    private int attrRecno;
    private int srcRecno;
    private String cvwFuncCode;
    private String cvwFuncArgs;

    public int getCvwRecno() { return cvwRecno; } public void setCvwRecno(int v) { cvwRecno = v; }
    public int getAttrRecno() { return attrRecno; } public void setAttrRecno(int v) { attrRecno = v; }
    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
    public String getCvwFuncCode() { return cvwFuncCode; } public void setCvwFuncCode(String v) { cvwFuncCode = v; }
    public String getCvwFuncArgs() { return cvwFuncArgs; } public void setCvwFuncArgs(String v) { cvwFuncArgs = v; }
}
