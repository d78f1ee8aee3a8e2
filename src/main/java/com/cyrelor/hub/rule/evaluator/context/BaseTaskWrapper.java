/*
 * Wraps a task row so that rule evaluators read its member, task, source and owner fields through
 * the TaskWrapper interface, and each accessor and setter forwards straight to the wrapped row.
 * Subclasses supply the entity type and the related-member count, which toString combines with the
 * row's member record number.
 */
package com.cyrelor.hub.rule.evaluator.context;

import madison.mpi.XtskRow;

/**
 * Base wrapper that delegates the common task accessors to the wrapped task row.
 **/
public abstract class BaseTaskWrapper<T extends XtskRow> implements TaskWrapper<T> {
	/** The copyright information. */
	public final static String copyright = "Licensed Materials -- Property of Acme Systems\n(c) Copyright Acme Systems 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	/**
	 * Set by the constructor; each delegating accessor dereferences it, so wrapping a null row
	 * makes those calls throw NullPointerException.
	 */
	protected T task = null;

	/**
	 * Constructor that sets the task object to wrap.
	 * 
	 * @param task The task object to wrap.
	 **/
	public BaseTaskWrapper(T task) {
		this.task = task;
	}

	/**
	 * Get the task object.
	 * 
	 * @return the task object.
	 **/
	@Override
	public T getTask() {
		return task;
	}

	@Override
	public long getMemRecno() {
		return task.getMemRecno();
	}

	@Override
	public long getTskRecno() {
		return task.getTskRecno();
	}

	@Override
	public int getTskTypeno() {
		return task.getTskTypeno();
	}

	@Override
	public int getTskStatno() {
		return task.getTskStatno();
	}

	@Override
	public int getSrcRecno() {
		return task.getSrcRecno();
	}

	@Override
	public String getOwnerType() {
		return task.getOwnerType();
	}

	@Override
	public int getOwnerRecno() {
		return task.getOwnerRecno();
	}

	@Override
	public String getPrevOwnerType() {
		return task.getPrevOwnerType();
	}

	@Override
	public int getPrevOwnerRecno() {
		return task.getPrevOwnerRecno();
	}

	/**
	 * The setters pass the row's boolean result back unchanged, so callers see whatever the row
	 * reports for the new value.
	 */
	@Override
	public boolean setOwnerName(String val) {
		return task.setOwnerName(val);
	}

	@Override
	public boolean setPrevOwnerName(String val) {
		return task.setPrevOwnerName(val);
	}

	@Override
	public boolean setSrcCode(String val) {
		return task.setSrcCode(val);
	}

	@Override
	public boolean setTskStat(String val) {
		return task.setTskStat(val);
	}

	@Override
	public boolean setTskType(String val) {
		return task.setTskType(val);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append(" ");
		sb.append("memRecno [").append(task.getMemRecno()).append("]");
		// The entType part is left out when the subclass returns null, as IdtXtskWrapper does,
		// while relatedMembers is always printed.
		if (getEntType() != null) {
			sb.append(", entType [").append(getEntType()).append("]");
		}
		// The count comes from the subclass, for example 0 for an identity task built with the
		// one-argument constructor.
		sb.append(", relatedMembers [").append(getRelatedMembers()).append("]");
		return sb.toString();
	}
}
