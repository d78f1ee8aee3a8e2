package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.hub.rule.evaluator.context.TaskWrapper;

import java.util.List;

import madison.mpi.MemHead;

/**
 * Evaluates the number of members related to a task; like the score, both sides are numbers.
 */
public class TaskRelatedMembersRuleEvaluator extends TaskScoreRuleEvaluator {

	@Override
	protected Object getLHSOperand(TaskWrapper<?> task, List<MemHead> memHeads) {
		return task.getRelatedMembers();
	}
}
