/*
 * A dictionary row holding a named property value together with a segment recno and theRecno. All
 * four columns are plain values with getter/setter pairs.
 */
package madison.mpi;

/** System property row. */
public class SysProp extends DicRow
{
    private static final long serialVersionUID = 1L;

    private String propName;
    private String propVal;
    private int segRecno;
    private int theRecno;

    public String getPropName() { return propName; } public void setPropName(String v) { propName = v; }
    public String getPropVal() { return propVal; } public void setPropVal(String v) { propVal = v; }
    public int getSegRecno() { return segRecno; } public void setSegRecno(int v) { segRecno = v; }
    public int getTheRecno() { return theRecno; } public void setTheRecno(int v) { theRecno = v; }
}
