package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.evaluator.context.MemRowRuleContext;
import com.cyrelor.hub.rule.evaluator.context.RuleEvaluatorContext;

/**
 * Evaluates a rule against the member rows of a {@link MemRowRuleContext}.
 */
public abstract class MemRowRuleEvaluator extends AbstractRuleEvaluator {

	@Override
	public boolean evaluate(RuleEvaluatorContext context) throws RuleException {
		if (!(context instanceof MemRowRuleContext)) {
			throw new RuleException("invalid context [" + context + "] for " + getClass().getSimpleName());
		}
		return evaluateData(getLHSOperand((MemRowRuleContext) context));
	}

	/** @return the raw left operand taken from the context */
	protected abstract Object getLHSOperand(MemRowRuleContext ruleContext);

	/** runs the function on the raw left operand */
	protected boolean evaluateData(Object leftRaw) {
		return invokeFunction(leftRaw);
	}
}
