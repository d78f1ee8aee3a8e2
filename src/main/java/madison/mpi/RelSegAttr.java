/*
 * Dictionary row naming one attribute of a relationship type: relTypeno picks the type, attrCode
 * names the attribute, and segCode names the segment whose rows hold its values.
 */
package madison.mpi;

/** Attribute of a relationship type, stored in a segment. */
public class RelSegAttr extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int relAttrRecno;
    private int relTypeno;
    private String attrCode;
    private String segCode;

    public int getRelAttrRecno() { return relAttrRecno; } public void setRelAttrRecno(int v) { relAttrRecno = v; }
    public int getRelTypeno() { return relTypeno; } public void setRelTypeno(int v) { relTypeno = v; }
    public String getAttrCode() { return attrCode; } public void setAttrCode(String v) { attrCode = v; }
    public String getSegCode() { return segCode; } public void setSegCode(String v) { segCode = v; }
}
