/*
 * Declares criteria-driven task reassignment in three parallel groups, Mem, Ent and Idt, each with
 * a capped list of task numbers not held by a given owner, a count of those tasks, and an owner
 * update over a list of task numbers. Every method takes a CommonTaskCriteria. When that object is
 * built from a TskCriteria, its list fields are copies. When it is built with the one-argument
 * constructor, those lists stay null and only memTypenos starts as an empty set.
 */
package com.cyrelor.hub.task.orm.executor;

import java.util.List;

public interface IxnTskPutByCriteriaLogicExecutor
{
	public static final String copyright = "Licensed Materials -- Property of Acme\n(c) Copyright Acme Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	/**
	 * maxReponses caps how many task numbers come back, while the matching count method takes the
	 * same filters with no cap.
	 */
	public List<Long> getMemXTsksNotOwnedBy(CommonTaskCriteria criteria, final String ownerType, final int ownerRecno, int maxReponses);
	
	public long getCountOfMemXTsksNotOwnedBy(CommonTaskCriteria criteria, String ownerType, int ownerRecno);
	
	public int updateMemXtskOwner(CommonTaskCriteria criteria, List<Long> tskRecnoList, final String ownerType, final int ownerRecno,
			final long maudRecno);
	

	/**
	 * The entity variants also take the entity type and its number.
	 */
	public List<Long> getEntXTsksNotOwnedBy(CommonTaskCriteria criteria, String entType, int entTypeno,
			final String ownerType, final int ownerRecno, int maxReponses);
	
	public long getCountOfEntXTsksNotOwnedBy(CommonTaskCriteria criteria, String entType, int entTypeno,
			final String ownerType, final int ownerRecno);
	
	public int updateEntXtskOwner(CommonTaskCriteria criteria, String entType, int entTypeno, final List<Long> tskRecnoList, final String ownerType,
			final int ownerRecno, final long maudRecno);


	public List<Long> getIdtXTsksNotOwnedBy(CommonTaskCriteria criteria, final String ownerType, final int ownerRecno, int maxReponses);

	public long getCountOfIdtXTsksNotOwnedBy(CommonTaskCriteria criteria, String ownerType, int ownerRecno);
	
	public int updateIdtXtskOwner(CommonTaskCriteria criteria, List<Long> tskRecnoList, final String ownerType, final int ownerRecno,
			final long maudRecno);
}
