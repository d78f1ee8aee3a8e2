/*
 * Binds one task search query to MyBatis for each of the Mem, Idt and Ent groups, each returning
 * its own Composite row type filtered by a CommonTaskCriteria. Extending IxnTskSearchLogicExecutor
 * lets any implementation serve callers of that executor.
 */
package com.cyrelor.hub.task.orm.mybatis.mapper;

import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria;
import com.cyrelor.hub.task.orm.executor.CompositeEntXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeIdtXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeMemXtsk;
import com.cyrelor.hub.task.orm.executor.IxnTskSearchLogicExecutor;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface IxnTskSearchLogicMapper extends IxnTskSearchLogicExecutor
{
	public static final String copyright = "Licensed Materials -- Property of Acme\n(c) Copyright Acme Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	/**
	 * The Java parameter maxReponses is bound under the name maxResults, so the mapped SQL must
	 * use maxResults to cap the rows.
	 */
	public List<CompositeMemXtsk> getMemXtsks(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("maxResults") int maxReponses);

	public List<CompositeIdtXtsk> getIdtXtsks(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("maxResults") int maxReponses);

	public List<CompositeEntXtsk> getEntXtsks(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("entType") String entType,
			@Param("entTypeno") int entTypeno, @Param("maxResults") int maxReponses);
}
