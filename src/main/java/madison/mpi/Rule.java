/*
 * A dictionary row for one rule, joined to its ruleset through rulesetRecno, with a rule type, a
 * function type and an invert flag.
 */
package madison.mpi;

/** Rule of a ruleset. */
public class Rule extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int ruleRecno;
    private int rulesetRecno;
    private String ruleType;
    private String functionType;
    /**
     * The Fld size makes the segment definition one character wide here instead of the default
     * string width of 64.
     */
    @Fld(size = 1) private String invert;

    public int getRuleRecno() { return ruleRecno; } public void setRuleRecno(int v) { ruleRecno = v; }
    public int getRulesetRecno() { return rulesetRecno; } public void setRulesetRecno(int v) { rulesetRecno = v; }
    public String getRuleType() { return ruleType; } public void setRuleType(String v) { ruleType = v; }
    public String getFunctionType() { return functionType; } public void setFunctionType(String v) { functionType = v; }
    public String getInvert() { return invert; } public void setInvert(String v) { invert = v; }
}
