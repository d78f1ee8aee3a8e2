package com.cyrelor.hub.rule.evaluator.context;

import madison.mpi.EntXtsk;

/**
 * Task wrapper for entity tasks; the entity type is the one set on the row. The row carries no
 * related-member count (0), so the related members are looked up.
 **/
public class EntXtskWrapper extends BaseTaskWrapper<EntXtsk> {

	public EntXtskWrapper(EntXtsk task) {
		super(task);
	}

	@Override
	public String getEntType() {
		return task.getEntType();
	}

	@Override
	public int getEntTypeno() {
		return task.getEntTypeno();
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
