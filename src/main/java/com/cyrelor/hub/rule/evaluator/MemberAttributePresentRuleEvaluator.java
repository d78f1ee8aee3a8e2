package com.cyrelor.hub.rule.evaluator;

import java.util.Collection;

/**
 * Evaluates whether a member has rows of an attribute (A_EXISTS, A_NULL, A_BLANK); no rows is a null operand.
 */
public class MemberAttributePresentRuleEvaluator extends MemberAttributeRuleEvaluator {

	@Override
	protected boolean evaluateData(Object leftRaw) {
		return invokeFunction(leftRaw == null || ((Collection<?>) leftRaw).isEmpty() ? null : leftRaw);
	}
}
