/*
 * A dictionary row holding one name/value argument of a ruleset, joined to its Ruleset row through
 * rulesetRecno, shaped like RuleArg is for rules.
 */
package madison.mpi;

/** Name/value argument of a ruleset. */
public class RulesetArg extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int rulesetRecno;
    private String argName;
    private String argValue;

    public int getRulesetRecno() { return rulesetRecno; } public void setRulesetRecno(int v) { rulesetRecno = v; }
    public String getArgName() { return argName; } public void setArgName(String v) { argName = v; }
    public String getArgValue() { return argValue; } public void setArgValue(String v) { argValue = v; }
}
