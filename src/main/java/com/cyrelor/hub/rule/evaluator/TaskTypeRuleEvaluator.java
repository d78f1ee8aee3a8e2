package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.evaluator.context.TaskWrapper;

import java.util.List;

import madison.mpi.MemHead;

/**
 * Rule evaluator that compares the type of a task against task type numbers.
 **/
public class TaskTypeRuleEvaluator extends TaskRuleEvaluator {
	/** The copyright information. */
	public final static String copyright = "Licensed Materials -- Property of Acme Systems\n(c) Copyright Acme Systems 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

	/**
	 * Checks that both operands are numbers and that every right-hand operand is a known task type.
	 * 
	 * @throws RuleException when a rule error occurs.
	 **/
	@Override
	protected void validate()
		throws RuleException {
		// Both sides must be numeric because the left operand is the task's integer type number
		// and right operands are cast to Number below.
		FunctionType funcType = getFunction().getFunctionType();
		if (funcType.getLHSDataType() != FunctionType.OperandDataType.NUMBER
			|| funcType.getRHSDataType() != FunctionType.OperandDataType.NUMBER) {
			throw new RuleException("invalid FunctionType [" + funcType + "] for " + getClass().getSimpleName());
		}
		// A null name from the cache means the type number is unknown, so the rule is rejected
		// here rather than at evaluation.
		for (Object object : getRHSOperandCollection()) {
			int tskTypeno = ((Number) object).intValue();
			String tskType = getMetadataCache().getTskTypeForTskTypeno(tskTypeno);
			if (tskType == null) {
				throw new RuleException("invalid tskTypeno [" + tskTypeno + "] for " + getClass().getSimpleName());
			}
		}
	}

	/**
	 * Returns the type number of the task.
	 * 
	 * @param task The task.
	 * @param memHeads The list of members.
	 **/
	@Override
	protected Object getLHSOperand(TaskWrapper<?> task, List<MemHead> memHeads) {
		// The members are ignored; only the task's own type is compared.
		return task.getTskTypeno();
	}
}
