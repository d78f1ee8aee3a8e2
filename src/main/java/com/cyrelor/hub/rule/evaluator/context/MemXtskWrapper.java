package com.cyrelor.hub.rule.evaluator.context;

import madison.mpi.MemXtsk;

/**
 * Task wrapper for member tasks; a member task has no entity type, and its row carries no related-member
 * count (0, as for an {@link IdtXtskWrapper} made without one), so the related members are looked up.
 **/
public class MemXtskWrapper extends BaseTaskWrapper<MemXtsk> {

	public MemXtskWrapper(MemXtsk task) {
		super(task);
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
		return task.getMaxScore();
	}

	@Override
	public int getRelatedMembers() {
		return 0;
	}
}
