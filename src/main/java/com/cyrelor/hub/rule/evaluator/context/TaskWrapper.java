package com.cyrelor.hub.rule.evaluator.context;

import madison.mpi.XtskRow;

/**
 * A task row seen by the rules, whatever its kind (member, entity or identity task).
 */
public interface TaskWrapper<T extends XtskRow> {

	T getTask();

	long getMemRecno();

	long getTskRecno();

	int getTskTypeno();

	int getTskStatno();

	int getSrcRecno();

	String getOwnerType();

	int getOwnerRecno();

	String getPrevOwnerType();

	int getPrevOwnerRecno();

	boolean setOwnerName(String val);

	boolean setPrevOwnerName(String val);

	boolean setSrcCode(String val);

	boolean setTskStat(String val);

	boolean setTskType(String val);

	String getEntType();

	int getEntTypeno();

	short getMaxScore();

	/** @return the number of members related to the task */
	int getRelatedMembers();
}
