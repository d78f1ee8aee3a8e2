/*
 * Evaluates a task by its maximum score, and at init accepts only functions whose left and right
 * operands are both numbers.
 */
package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.evaluator.context.TaskWrapper;

import java.util.List;

import madison.mpi.MemHead;

public class TaskScoreRuleEvaluator extends TaskRuleEvaluator
{
	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected void validate() throws RuleException {
		// The function is already set when init calls validate, so a rule whose function compares
		// non-numeric operands is rejected with a RuleException when its evaluator is built.
		FunctionType functionType = getFunction().getFunctionType();
		if (functionType.getLHSDataType() != FunctionType.OperandDataType.NUMBER ||
			functionType.getRHSDataType() != FunctionType.OperandDataType.NUMBER) {
			throw new RuleException(new StringBuilder("invalid FunctionType [").append(functionType).append("] for ").append(getClass().getSimpleName()).toString());
		}
	}

	@Override
	protected Object getLHSOperand(TaskWrapper<?> task, List<MemHead> memHeads) {
		// The member heads are not used; the task's maximum score alone is the raw left value.
		return task.getMaxScore(); 
	}
}
