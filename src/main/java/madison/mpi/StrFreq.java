/*
 * A dictionary row recording a frequency count for a string value under a string code.
 */
package madison.mpi;

/** String frequency row. */
public class StrFreq extends DicRow
{
    private static final long serialVersionUID = 1L;

    private String strCode;
    private String strVal;
    private int strFreq;

    public String getStrCode() { return strCode; } public void setStrCode(String v) { strCode = v; }
    public String getStrVal() { return strVal; } public void setStrVal(String v) { strVal = v; }
    public int getStrFreq() { return strFreq; } public void setStrFreq(int v) { strFreq = v; }
}
