package com.cyrelor.hub.task.logic;

import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import madison.mpi.GrpHead;
import madison.mpi.MemHead;
import madison.mpi.MemRow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base task search logic (source permission filtering and task logic base class).
 *
 */
public abstract class IxnTskSearchBaseLogic extends IxnBaseLogic
{
	public static final String copyright =
		"Licensed Materials -- Property of Examplesoft\n" +
		"(c) Copyright Examplesoft 2013, 2014\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft";


	private static Log log = LogFactory.getLog(IxnTskSearchBaseLogic.class);


	/**
	 * Filter out the tasks for sources the user is not allowed to view, up to a given number of detail rows.
	 */
	protected List<MemRow> filterTasks(ServiceData serviceData, List<MemRow> memRows, int maxRows)
	{
		List<MemRow> results = new ArrayList<MemRow>();
		Set<GrpHead> grpHeads = serviceData.getGrpHeads();
		MetadataCache cache = serviceData.getCache();
		// Readability is checked against the MemHead segment for every row, so a detail row is
		// judged by its member's source.
		int memHeadSegRecno = (new MemHead()).getSegDef().getSegRecno();
		int numRows = 0;
		for (MemRow mr : memRows)
		{
			// A MemHead carries its own source, and any other row takes the source of its MemHead.
			int srcRecno = (mr instanceof MemHead) ? ((MemHead)mr).getSrcRecno() : mr.getMemHead().getSrcRecno();
			if (isSegSrcAttrReadable(grpHeads, cache, memHeadSegRecno, srcRecno, 0))
			{
				results.add(mr);

				// Only detail rows count toward maxRows. MemHead rows are kept but never counted,
				// and 0 or less means no limit. For example, maxRows 2 over readable rows H, D, D, D keeps
				// H, D, D.
				if (!(mr instanceof MemHead))
				{
					numRows++;

					if (maxRows > 0 && maxRows <= numRows)
					{
						break;
					}
				}
			}
		}

		// This logs only when rows were dropped, by permission or by the limit.
		if (memRows.size() != results.size())
		{
			if (log.isDebugEnabled())
			{
				log.debug(memRows.size() + " tasks found, " + results.size() + " remain based on source permissions or max results limitation");
			}
		}

		return results;
	}


	/**
	 * Subclasses build and handle logical datastore operations. These operations are encapsulated by the
	 * type T, which is an executor which contains logic for querying and updating a specific type of task
	 * (e.g. MEMBER, ENTITY).
	 */
	protected abstract static class BaseTaskLogic<T>
	{
		/**
		 * The criteria and executor are fixed at construction. Subclasses use them to run their
		 * task queries.
		 */
		private CommonTaskCriteria commonTaskCriteria;

		private T executor;

		public BaseTaskLogic(T executor, CommonTaskCriteria commonTaskCriteria)
		{
			this.commonTaskCriteria = commonTaskCriteria;
			this.executor = executor;
		}

		public CommonTaskCriteria getCommonTaskCriteria()
		{
			return commonTaskCriteria;
		}

		public T getExecutor()
		{
			return executor;
		}

		@Override
		public String toString()
		{
			return getClass().getSimpleName()
					+ ": "
					+ " [commonTaskCriteria " + commonTaskCriteria + "]"
					+ " [executor " + executor + "]";
		}
	}
}
