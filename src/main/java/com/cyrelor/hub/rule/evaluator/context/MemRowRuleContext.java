package com.cyrelor.hub.rule.evaluator.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.EntXtsk;
import madison.mpi.MemAttrRow;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.MemXtsk;

/**
 * The MemRowRuleContext class represents the context for an entity
 * or member rule evaluation.
 *
 **/
public class MemRowRuleContext implements RuleEvaluatorContext {
	/** The copyright information. */
	public final static String copyright = "Licensed Materials -- Property of Acme Systems\n(c) Copyright Acme Systems 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	private static final String SEGCODE_MEMXTSK = "MemXtsk";
	private static final String SEGCODE_ENTXTSK = "EntXtsk";

	private TaskWrapper<?> task = null;
	private List<MemHead> memHeads = new ArrayList<MemHead>();
	private Map<String, List<MemRow>> segments = new HashMap<String, List<MemRow>>();
	private Map<String, List<MemAttrRow>> attributes = new HashMap<String, List<MemAttrRow>>();

	/**
	 * Constructs a context for a list of members.
	 * 
	 * @param memRows The list of members.
	 **/
	public MemRowRuleContext(List<MemRow> memRows) {
		this(null, memRows);
	}

	/**
	 * Constructs a context for a task and list of members.
	 * 
	 * @param task The task.
	 * @param memRows The list of members.
	 **/
	public MemRowRuleContext(TaskWrapper<?> task, List<MemRow> memRows) {
		this.task = task;
		// A null member list gives an empty context, in which every lookup by code returns null.
		if (memRows != null) {
			for (MemRow memRow : memRows) {
				initMemRow(memRow);
			}
		}
	}

	/**
	 * Rows are grouped by runtime type: member headers in one list, attribute rows by attribute
	 * code, all other rows by segment code. Input order is kept within each group.
	 */
	private void initMemRow(MemRow memRow) {
		if (memRow instanceof MemHead) {
			memHeads.add((MemHead) memRow);
		} else if (memRow instanceof MemAttrRow) {
			MemAttrRow memAttrRow = (MemAttrRow) memRow;
			String attrCode = memAttrRow.getAttrCode();
			List<MemAttrRow> attrRows = attributes.get(attrCode);
			if (attrRows == null) {
				attrRows = new ArrayList<MemAttrRow>();
				attributes.put(attrCode, attrRows);
			}
			attrRows.add(memAttrRow);
		} else {
			String rowSegCode = memRow.getRowSegCode();
			List<MemRow> rows = segments.get(rowSegCode);
			if (rows == null) {
				rows = new ArrayList<MemRow>();
				segments.put(rowSegCode, rows);
			}
			rows.add(memRow);
		}
	}

	/**
	 * Returns the list of member headers
	 * @return the list of member headers
	 **/
	public List<MemHead> getMemHeads() {
		return memHeads;
	}

	/**
	 * Returns the list of segments for the segment code provided
	 * @param segCode The segment code
	 * @return the list of segments for the segment code provided.
	 **/
	public List<MemRow> getSegment(String segCode) {
		// Returns null, not an empty list, for a code with no rows; the internal list itself is
		// returned, so changes made by a caller affect this context.
		return segments.get(segCode);
	}

	/**
	 * Returns the list of attributes that are of a particular attribute code
	 * @param attrCode The attribute code
	 * @return The list of attributes that are of a particular attribute code
	 **/
	public List<MemAttrRow> getAttribute(String attrCode) {
		return attributes.get(attrCode);
	}

	/**
	 * Returns the list of attributes that match both an attribute code and the record status filter.
	 * @param attrCode The attribute code
	 * @param recStatFilter The record status filter.
	 * @return The list of attributes that match both an attribute code and the record status filter.
	 */
	public List<MemAttrRow> getAttribute(String attrCode, String recStatFilter) {
		// Null is returned when the code has no rows or the filter is null or empty; otherwise a
		// new list, which may be empty.
		List<MemAttrRow> resultList = null;
		List<MemAttrRow> attrs = getAttribute(attrCode);
		if (attrs != null && recStatFilter != null && !recStatFilter.equals("")) {
			resultList = new ArrayList<MemAttrRow>();
			for (MemAttrRow attr : attrs) {
				// Matching is by substring: a row is kept when its record status occurs anywhere
				// in the filter, so "AI" keeps rows with status "A" or "I".
				if (recStatFilter.contains(attr.getRecStat())) {
					resultList.add(attr);
				}
			}
		}
		return resultList;
	}

	/**
	 * Returns the task that is associated with the members in the context.
	 * @return the task that is associated with the members in the context.
	 **/
	public TaskWrapper<?> getTask() {
		// Resolved on first call and cached. An EntXtsk row takes precedence over a MemXtsk row
		// and only the first row of the segment is used; when neither exists the lookup repeats on
		// every call.
		if (task == null) {
			List<MemRow> memRows = getSegment(SEGCODE_ENTXTSK);
			if (memRows != null && !memRows.isEmpty()) {
				task = new EntXtskWrapper((EntXtsk) memRows.get(0));
			}
			if (task == null) {
				memRows = getSegment(SEGCODE_MEMXTSK);
				if (memRows != null && !memRows.isEmpty()) {
					task = new MemXtskWrapper((MemXtsk) memRows.get(0));
				}
			}
		}
		return task;
	}
}
