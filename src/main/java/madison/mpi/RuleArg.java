/*
 * A dictionary row holding one name/value argument, joined to its Rule row through ruleRecno.
 */
package madison.mpi;

/** Name/value argument of a rule. */
public class RuleArg extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int ruleRecno;
    private String argName;
    private String argValue;

    public int getRuleRecno() { return ruleRecno; } public void setRuleRecno(int v) { ruleRecno = v; }
    public String getArgName() { return argName; } public void setArgName(String v) { argName = v; }
    public String getArgValue() { return argValue; } public void setArgValue(String v) { argValue = v; }
}
