package com.cyrelor.hub.rule.function;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.dictionary.bean.RuleBean;

/**
 * A rule function: compares a left operand with the rule's right operand.
 */
public interface IFunction {

	FunctionType getFunctionType();

	/** prepares the function for the rule it serves (e.g. its locale) */
	void init(RuleBean ruleBean);

	/** @return the result of the function applied to lhs and rhs */
	boolean execute(Object lhs, Object rhs);
}
