/*
 * A dictionary row for a ruleset: the recno that Rule, RulesetArg and TagType rows refer to, and
 * an operator string.
 */
package madison.mpi;

/** Ruleset row. */
public class Ruleset extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int rulesetRecno;
    private String rulesetOperator;

    public int getRulesetRecno() { return rulesetRecno; } public void setRulesetRecno(int v) { rulesetRecno = v; }
    public String getRulesetOperator() { return rulesetOperator; } public void setRulesetOperator(String v) { rulesetOperator = v; }
}
