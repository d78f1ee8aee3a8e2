package com.cyrelor.hub.rule;

import com.cyrelor.dictionary.bean.RulesetBean;
import com.cyrelor.hub.rule.evaluator.RuleEvaluator;
import com.cyrelor.hub.rule.evaluator.RulesetEvaluator;
import com.cyrelor.hub.rule.evaluator.context.RuleEvaluatorContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * uses the specified {@link RuleEvaluator}s to evaluate the ruleset
 *
 */
public class RuleEngine
{
	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static Log log = LogFactory.getLog(RuleEngine.class);

	/**
	 * fires the rules in a ruleset and returns the result of the whole
	 * @param rulesetEvaluator used to evaluate each rule
	 * @param ruleEvaluatorContext the data the rules are evaluated against
	 * @return the combined result of the rules, using the ruleset's operator
	 * @throws RuleException if the ruleset has no rules
	 */
	public boolean evaluate(RulesetEvaluator rulesetEvaluator, RuleEvaluatorContext ruleEvaluatorContext) throws RuleException
	{
		// an empty ruleset is an error
		if (rulesetEvaluator.getRuleEvaluators().isEmpty()) {
			throw new RuleException("cannot evaluate ruleset with no rules");
		}
		RulesetBean.Operator op = rulesetEvaluator.getRulesetBean().getOperator();
		if (log.isTraceEnabled()) {
			log.trace(new StringBuilder("begin ruleset evaluation, operator [").append(op).append("], [").append(rulesetEvaluator.getRuleEvaluators().size()).append("] rules").toString());
		}
		// The empty check above guarantees at least one pass through the loop, so this initial
		// false is always overwritten by a rule's result.
		boolean result = false;
		for (RuleEvaluator ruleEvaluator : rulesetEvaluator.getRuleEvaluators()) {
			boolean loopResult = false; 
			try {
				if (log.isTraceEnabled()) {
					log.trace(new StringBuilder("rule [").append(ruleEvaluator.getRuleBean().toString()).append("], evaluate").toString());
				}
				loopResult = ruleEvaluator.evaluate(ruleEvaluatorContext);
				if (log.isTraceEnabled()) {
					log.trace(new StringBuilder("rule result [").append(loopResult).append("]").toString());
				}
			}
			catch (Exception e) {  // a failing rule is logged and counts as false
				log.error(new StringBuilder("rule evaluation failed for [").append(ruleEvaluator).append("]").toString(), e);  
			}

			// The breaks inside this switch only leave the switch and fall to the loop break
			// below, while continue moves to the next rule. The result is the last rule evaluated.
			// AND stops at the first false and OR at the first true, e.g. OR over [false, true,
			// false] returns true after two rules.
			switch (op) {
			case AND:
				result = loopResult;
				if (!result) {
					// short circuit AND
					break;
				}
				continue;
			case OR:
				result = loopResult;
				if (result) {
					// short circuit OR
					break;
				}
				continue;
			default:
				// Thrown after the first rule has already been evaluated, and it is not caught by
				// the catch above.
				throw new RuleRuntimeException(new StringBuilder("invalid Ruleset Operarator [").append(op).append("]").toString());
			}
			// Reached only after a short-circuit break in the switch.
			break;
		}
		if (log.isTraceEnabled()) {
			log.trace(new StringBuilder("end ruleset evaluation, result [").append(result).append("]").toString());
		}
		return result;
	}
}
