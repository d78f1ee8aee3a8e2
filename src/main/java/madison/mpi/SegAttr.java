/*
 * A dictionary row naming an attribute of a member type. It holds the attribute's recno, the
 * member type number, a code and label, the code of the segment its values are stored in, and
 * nsActive.
 */
package madison.mpi;

/** Attribute of a member type, stored in a segment. */
public class SegAttr extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int attrRecno;
    private int memTypeno;
    private String attrCode;
    private String attrLabel;
    /**
     * Resolved to a row class case-insensitively by RowClasses.classOf when it names a listed
     * class.
     */
    private String segCode;
    private int nsActive;

    public int getAttrRecno() { return attrRecno; } public void setAttrRecno(int v) { attrRecno = v; }
    public int getMemTypeno() { return memTypeno; } public void setMemTypeno(int v) { memTypeno = v; }
    public String getAttrCode() { return attrCode; } public void setAttrCode(String v) { attrCode = v; }
    public String getAttrLabel() { return attrLabel; } public void setAttrLabel(String v) { attrLabel = v; }
    public String getSegCode() { return segCode; } public void setSegCode(String v) { segCode = v; }
    public int getNsActive() { return nsActive; } public void setNsActive(int v) { nsActive = v; }
}
