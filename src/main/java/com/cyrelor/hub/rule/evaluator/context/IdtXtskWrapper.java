/*
 * Wraps an identity task row, reporting no entity type (a null type, type number 0 and max score
 * 0) and a related-member count that is zero unless it is passed to the second constructor.
 */
package com.cyrelor.hub.rule.evaluator.context;

import madison.mpi.IdtXtsk;

/**
 * Task wrapper for identity tasks.
 **/
public class IdtXtskWrapper extends BaseTaskWrapper<IdtXtsk> {
	/** The copyright information. */
	public final static String copyright = "Licensed Materials -- Property of Acme Systems\n(c) Copyright Acme Systems 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	/**
	 * Stays 0 when no count is passed.
	 */
	private int numberRelatedMembers = 0;

	/**
	 * Constructor.
	 * 
	 * @param task The task to wrap.
	 **/
	public IdtXtskWrapper(IdtXtsk task) {
		super(task);
	}

	/**
	 * intValue drops any fraction, and a null count throws NullPointerException.
	 */
	public IdtXtskWrapper(IdtXtsk task, Number numberRelatedMembers) {
		super(task);
		this.numberRelatedMembers = numberRelatedMembers.intValue();
	}

	@Override
	public String getEntType() {
		return null;
	}

	@Override
	public int getEntTypeno() {
		return 0;
	}

	@Override
	public short getMaxScore() {
		return 0;
	}

	@Override
	public int getRelatedMembers() {
		return numberRelatedMembers;
	}
}
