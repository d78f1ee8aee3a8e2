/*
 * Binds the search count queries to MyBatis for the Mem, Idt and Ent task groups. Each group has
 * one method that returns Long counts and one that returns CompositeTagCount rows, and all are
 * filtered by the same CommonTaskCriteria. Extending IxnTskSearchCountLogicExecutor lets any
 * implementation of this mapper serve callers typed by that executor.
 */
package com.cyrelor.hub.task.orm.mybatis.mapper;

import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria;
import com.cyrelor.hub.task.orm.executor.CompositeTagCount;
import com.cyrelor.hub.task.orm.executor.IxnTskSearchCountLogicExecutor;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface IxnTskSearchCountLogicMapper extends IxnTskSearchCountLogicExecutor
{
	public static final String copyright = "Licensed Materials -- Property of Acme\n(c) Copyright Acme Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	public List<Long> getMemXtskCounts(@Param("taskCriteria") CommonTaskCriteria criteria);

	public List<Long> getIdtXtskCounts(@Param("taskCriteria") CommonTaskCriteria criteria);

	public List<Long> getEntXtskCounts(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("entType") String entType,
			@Param("entTypeno") int entTypeno);	
	
	public List<CompositeTagCount> getTagCountsWithMemXtsk(@Param("taskCriteria") CommonTaskCriteria criteria);

	public List<CompositeTagCount> getTagCountsWithIdtXtsk(@Param("taskCriteria") CommonTaskCriteria criteria);
	
	public List<CompositeTagCount> getTagCountsWithEntXtsk(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("entType") String entType,
			@Param("entTypeno") int entTypeno);
	
}
