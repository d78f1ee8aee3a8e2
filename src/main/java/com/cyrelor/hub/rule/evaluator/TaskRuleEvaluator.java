package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.hub.rule.evaluator.context.MemRowRuleContext;
import com.cyrelor.hub.rule.evaluator.context.TaskWrapper;

import java.util.List;

import madison.mpi.MemHead;

/**
 * Evaluates a rule against the task of a {@link MemRowRuleContext} and its member heads.
 */
public abstract class TaskRuleEvaluator extends MemRowRuleEvaluator {

	@Override
	protected Object getLHSOperand(MemRowRuleContext ruleContext) {
		return getLHSOperand(ruleContext.getTask(), ruleContext.getMemHeads());
	}

	protected abstract Object getLHSOperand(TaskWrapper<?> task, List<MemHead> memHeads);
}
