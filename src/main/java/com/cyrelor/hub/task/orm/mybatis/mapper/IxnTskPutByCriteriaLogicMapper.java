/*
 * A MyBatis mapper that redeclares every executor operation with @Param names, so the mapped SQL
 * statements can refer to each argument by name. Because it extends the executor interface, the
 * proxy MyBatis builds for it can be used wherever an executor is expected. The count methods take
 * the same bindings as the list methods, minus "maxResults".
 */
package com.cyrelor.hub.task.orm.mybatis.mapper;

import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria;
import com.cyrelor.hub.task.orm.executor.IxnTskPutByCriteriaLogicExecutor;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface IxnTskPutByCriteriaLogicMapper extends IxnTskPutByCriteriaLogicExecutor
{
	/**
	 * Redeclaring the constant hides the one inherited from the executor; both hold the same text.
	 */
	public static final String copyright = "Licensed Materials -- Property of Acme\n(c) Copyright Acme Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	/**
	 * The criteria is bound as "taskCriteria", and the SQL reaches its properties through that
	 * name. maxReponses is bound as "maxResults".
	 */
	public List<Long> getMemXTsksNotOwnedBy(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("ownerType") final String ownerType,
			@Param("ownerRecno") final int ownerRecno, @Param("maxResults") int maxReponses);

	/**
	 * Returns the full count as a long, with no cap from "maxResults".
	 */
	public long getCountOfMemXTsksNotOwnedBy(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("ownerType") String  ownerType,
			@Param("ownerRecno") int ownerRecno);
	
	/**
	 * The list of task record numbers is bound as "tskRecnos".
	 */
	public int updateMemXtskOwner(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("tskRecnos") List<Long> tskRecnoList,
			@Param("ownerType") final String ownerType, @Param("ownerRecno") final int ownerRecno, @Param("maudRecno") final long maudRecno);

	/**
	 * The entity variants add "entType" and "entTypeno" to the member bindings.
	 */
	public List<Long> getEntXTsksNotOwnedBy(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("entType") String entType,
			@Param("entTypeno") int entTypeno, @Param("ownerType") final String ownerType, @Param("ownerRecno") final int ownerRecno,
			@Param("maxResults") int maxReponses);
	
	public long getCountOfEntXTsksNotOwnedBy(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("entType") String entType,
			@Param("entTypeno")int entTypeno, @Param("ownerType") final String ownerType, @Param("ownerRecno") final int ownerRecno);
	
	/**
	 * The int result is the number of rows the mapped update statement reports as changed.
	 */
	public int updateEntXtskOwner(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("entType") String entType,
			@Param("entTypeno") int entTypeno, @Param("tskRecnos")List<Long> tskRecnoList, @Param("ownerType") final String ownerType,
			@Param("ownerRecno") final int ownerRecno, @Param("maudRecno") final long maudRecno);


	/**
	 * The IDT variants use the same parameter names as the member variants.
	 */
	public List<Long> getIdtXTsksNotOwnedBy(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("ownerType") final String ownerType,
			@Param("ownerRecno") final int ownerRecno, @Param("maxResults") int maxReponses);

	public long getCountOfIdtXTsksNotOwnedBy(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("ownerType") String ownerType,
			@Param("ownerRecno")int ownerRecno);
	
	/**
	 * "maudRecno" is bound here just as in the member and entity updates.
	 */
	public int updateIdtXtskOwner(@Param("taskCriteria") CommonTaskCriteria criteria, @Param("tskRecnos")List<Long> tskRecnoList,
			@Param("ownerType") final String ownerType, @Param("ownerRecno") final int ownerRecno, @Param("maudRecno") final long maudRecno);
}
