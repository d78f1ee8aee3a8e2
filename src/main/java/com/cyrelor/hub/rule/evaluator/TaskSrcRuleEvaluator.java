package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.evaluator.context.TaskWrapper;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.MemHead;
import madison.mpi.SrcHead;

/**
 * Rule evaluator that compares the source of a task against source record numbers.
 **/
public class TaskSrcRuleEvaluator extends TaskRuleEvaluator {
	/** The copyright information. */
	public final static String copyright = "Licensed Materials -- Property of Acme Systems\n(c) Copyright Acme Systems 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

	/**
	 * Checks that both operands are numbers and that every right-hand operand is a known source.
	 * 
	 * @throws RuleException when a rule error occurs.
	 **/
	@Override
	protected void validate()
		throws RuleException {
		FunctionType funcType = getFunction().getFunctionType();
		if (funcType.getLHSDataType() != FunctionType.OperandDataType.NUMBER
			|| funcType.getRHSDataType() != FunctionType.OperandDataType.NUMBER) {
			throw new RuleException("invalid FunctionType [" + funcType + "] for " + getClass().getSimpleName());
		}
		// Each right-hand operand must name a source known to the metadata cache, so an unknown
		// source number is rejected when the rule is validated.
		for (Object object : getRHSOperandCollection()) {
			// The cast relies on the NUMBER check above; intValue truncates a fractional or wider
			// value before the lookup.
			int srcRecno = ((Number) object).intValue();
			SrcHead srcHead = getMetadataCache().getSrcHead(srcRecno);
			if (srcHead == null) {
				throw new RuleException("invalid srcRecno [" + srcRecno + "] for " + getClass().getSimpleName());
			}
		}
	}

	/**
	 * Returns the source of the task, or the distinct sources of the task and its members
	 * when the left-hand cardinality is multiple.
	 * 
	 * @param task The task.
	 * @param memHeads The list of members.
	 **/
	@Override
	protected Object getLHSOperand(TaskWrapper<?> task, List<MemHead> memHeads) {
		// With multiple cardinality the operand is a duplicate-free list: member sources in member
		// order, then the task's own source. For example, members from sources 3, 5, 3 and task
		// source 7 give [3, 5, 7].
		if (getFunction().getFunctionType().getLHSCardinality() == FunctionType.Cardinality.MULTIPLE) {
			List<Integer> uniqueSrcRecnos = new ArrayList<Integer>();
			for (MemHead memHead : memHeads) {
				if (!uniqueSrcRecnos.contains(memHead.getSrcRecno())) {
					uniqueSrcRecnos.add(memHead.getSrcRecno());
				}
			}
			// The task's source is added even when there are no members, so the list always holds
			// at least one entry.
			if (!uniqueSrcRecnos.contains(task.getSrcRecno())) {
				uniqueSrcRecnos.add(task.getSrcRecno());
			}
			return uniqueSrcRecnos;
		} else {
			return task.getSrcRecno();
		}
	}
}
