/*
 * Reassigns the tasks matching a TskCriteria to a new user or group owner and returns how many
 * were changed. doExecute unpacks the arguments through initArgs and resolves the owner's name
 * from the MetadataCache. It then walks the entity typenos with one shared counter: MEMBER and
 * then IDT tasks are handled on the first typeno, and ENTITY tasks on each later one. For each
 * table, CommonTaskCriteriaBuilder narrows the criteria and a ChangeTaskOwnerLogic subclass wraps
 * the matching executor queries. changeTasksToOwner runs those queries in chunks, and the total is
 * stored as the extended result.
 */
package com.cyrelor.hub.task.logic;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria;
import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria.TaskType;
import com.cyrelor.hub.task.orm.executor.IxnTskPutByCriteriaLogicExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import madison.mpi.ErrCode;
import madison.mpi.GrpHead;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.TskCriteria;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task put by criteria logic which changes the owners of tasks matching the criteria, using MEMBER,
 * IDT and ENTITY task tables. Tasks are updated in batches.
 *
 */
public class IxnTskPutByCriteriaLogic extends IxnTskSearchBaseLogic
{
	private static Log log = LogFactory.getLog(IxnTskPutByCriteriaLogic.class);

	/**
	 * Prefix for the timer data string and for each per-task audit key.
	 */
	private static final String TASK = "TASK";
	/**
	 * Upper bound on the task recnos fetched and updated in one batch by changeTasksToOwner.
	 */
	private static final int MAX_TASK_CHUNK_SIZE = 500;


	/**
	 * Audit trail is logged per task.
	 */
	@Override
	protected boolean doLogAudit()
	{
		return true;
	}

	/**
	 * Changes the owner of the tasks matching the criteria, up to maxResults, and returns the number of
	 * tasks updated.
	 */
	@Override
	protected void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException
	{
		Args args = initArgs(ixnSvc);
		TskCriteria criteria = args.getCriteria();
		// A null or empty owner type reaches here as character 0 and falls into the default case
		// below.
		char ownerType = args.getOwnerType();
		int ownerRecno = args.getOwnerRecno();
		MetadataCache cache = ixnSvc.getCache();
		String ownerName = null;
		// Picked per owner type so that the not-found error below names the right kind of owner.
		int smtCode = 0;				// SMT code associated with ownerType to use if ownerName is null
		
		switch (ownerType)
		{
			case 'U':
				smtCode = 8404;
				UsrHead usrHead = cache.getUsrHeadForUsrRecno(ownerRecno);
				if (usrHead != null)
				{
					ownerName = usrHead.getUsrLogin();
				}
				break;

			case 'G':
				smtCode = 8405;
				GrpHead grpHead = cache.getGrpHeadForGrpRecno(ownerRecno);
				if (grpHead != null)
				{
					ownerName = grpHead.getGrpName();
				}
				break;

			default:
				// Only 'U' (user) and 'G' (group) are accepted; any other owner type fails before
				// any task is touched.
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 8406, new Object[0]);
		}

		if (ownerName == null)
		{
			// The owner must exist in the cache; the unknown recno is passed as the message
			// argument.
			throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, smtCode, new Object[]{ownerRecno + ""});
		}

		if (log.isDebugEnabled())
		{
			log.debug("doExecute: " +
					"ownerType='" + ownerType + "'" +
					", ownerRecno='" + ownerRecno + "'" +
					", ownerName='" + ownerName + "'" +
					", criteria=" + criteria);
		}


		/*
		 * Iterate through each ent type to produce and execute a logical set of task update queries.
		 */
		long result = 0L;
		int maxResults = args.getMaxResults();
		// The list is copied because 0 is added and the list is sorted; this leaves the caller's
		// criteria unchanged.
		List<Integer> entTypenos = new ArrayList<Integer>(criteria.getEntTypenos());
		if (!entTypenos.contains(0))
			entTypenos.add(0);
		// Sorting puts 0 ahead of any positive typeno, so the MEMBER and IDT passes run on
		// entTypeno 0 with a null entType.
		Collections.sort(entTypenos);

		long maudRecno = 0L;
		IxnHead ixnHead = cache.getIxnHead(IxnType.TSKPUTBYCRITERIA.toString());
		// Only audit level 1 passes the audit head's recno to the updates; otherwise 0 is passed.
		if (ixnHead.getAudLevel() == 1)
		{
			maudRecno = ixnSvc.getAudHead().getAudRecno();
		}

		/*
		 * tabCnt carries over between ent types: the first ent type (0) handles MEMBER and then IDT
		 * tasks, every following ent type handles ENTITY tasks.
		 */
		int tabCnt = 0;
		long modifiedTaskCount = 0L;
		IxnTskPutByCriteriaLogicExecutor executor = getPersistenceExecutor(IxnTskPutByCriteriaLogicExecutor.class, true);
		for (int entTypeno : entTypenos)
		{
			ChangeTaskOwnerLogic changeTaskOwnerLogic = null;
			// Typeno 0 has no entity type in the cache, so it is given no name.
			String entType = (0 == entTypeno) ? null : cache.getEntType(entTypeno).getEntType();
			for (;;)
			{
				tabCnt++;

				TaskType taskType = null;
				switch (tabCnt)
				{
					case 1:
						taskType = TaskType.MEMBER;
						break;

					case 2:
						taskType = TaskType.IDT;
						break;

					default:
						taskType = TaskType.ENTITY;
						break;
				}

				CommonTaskCriteria commonTaskCriteria = CommonTaskCriteriaBuilder.build(cache, taskType, criteria);
				if (commonTaskCriteria == null)
				{
					// If MEMBER has no usable criteria, the loop moves on to IDT. If IDT or ENTITY
					// has none, this ent typeno is skipped.
					if (tabCnt < 2)
					{
						continue;
					}
					else
					{
						break;
					}
				}

				if (TaskType.MEMBER.equals(taskType))
				{
					changeTaskOwnerLogic = new ChangeMemXtskOwnerLogic(executor, commonTaskCriteria, String.valueOf(ownerType), ownerRecno);
				}
				else if (TaskType.IDT.equals(taskType))
				{
					changeTaskOwnerLogic = new ChangeIdtXtskOwnerLogic(executor, commonTaskCriteria, String.valueOf(ownerType), ownerRecno);
				}
				else
				{
					changeTaskOwnerLogic = new ChangeEntXtskOwnerLogic(executor, commonTaskCriteria, String.valueOf(ownerType), ownerRecno, entType, entTypeno);
				}

				if (log.isTraceEnabled())
				{
					log.trace("doExecute: entTypeno " + entTypeno + " changeTaskOwnerLogic: " + changeTaskOwnerLogic);
					if (maxResults != 0)
					{
						log.trace("doExecute: entTypeno " + entTypeno + ", maxResults=" + maxResults);
					}
				}

				// With maxResults 0 or less, each table is updated completely; otherwise only what
				// is left of the limit is updated.
				modifiedTaskCount = changeTasksToOwner(ixnSvc, changeTaskOwnerLogic, maxResults, maudRecno);
				result += modifiedTaskCount;

				if (log.isTraceEnabled())
				{
					log.trace("doExecute: entTypeno " + entTypeno + ", current result=" + result);
				}

				if (maxResults > 0)
				{
					// maxResults holds what is left of the limit. For example, with a limit 600,
					// if MEMBER updates 600, this reaches 0 and IDT and all later types are
					// skipped.
					maxResults -= modifiedTaskCount;

					if (maxResults <= 0)
						break;
				}

				// From the second pass on, each ent typeno gets exactly one pass. On typeno 0 the
				// loop stops after IDT; every later typeno stops after its ENTITY pass.
				if (tabCnt >= 2)
				{
					break;
				}
			}

			// The inner break only leaves the table loop, so this check ends the walk over ent
			// typenos once the limit is used up.
			if (args.getMaxResults() > 0)
			{
				if (maxResults <= 0)
				{
					if (log.isDebugEnabled())
						log.debug("Stopping at entTypeno " + entTypeno + ", reached maxResults " + args.getMaxResults());

					break;
				}
			}
		}

		if (log.isDebugEnabled())
		{
			log.debug("doExecute: " + result + ((0 == maudRecno) ? "" : (" for maudRecno " + maudRecno)));
		}

		if (isTimerEnabled())
		{
			ixnSvc.setTimerData(TASK + "=" + result);
		}

		/*
		 * Return the number of tasks updated.
		 */
		ixnSvc.setResultArgsExt(result);
	}

	/**
	 * Run one or more change task owner queries in order to satisfy the result limit. A maxResults
	 * of 0 or less means to run all queries in batches of MAX_TASK_CHUNK_SIZE, which may mean multiple
	 * chunks.
	 */
	private long changeTasksToOwner(EngineLogicIxnSvc ixnSvc, ChangeTaskOwnerLogic changeTaskOwnerLogic, int maxResults, long maudRecno)
	{
		// The chunk size is the limit when it is between 1 and 500, and 500 otherwise.
		int chunkSize = (maxResults <= 0 || maxResults > MAX_TASK_CHUNK_SIZE) ? MAX_TASK_CHUNK_SIZE : maxResults;
		// With a positive limit, the limit itself is the target, and no count query is run.
		// Otherwise the matching tasks are counted first.
		long taskCount = (0 < maxResults) ? maxResults : changeTaskOwnerLogic.getNumberOfTasksNotOwnedByOwner();
		long processedTaskCount = 0;
		boolean audit = isAuditEnabled();

		if (taskCount > 0)
		{
			// This is a ceiling division. For example, a count of 1234 with chunks of 500 gives 3
			// batches.
			int batchCount = (int)((taskCount % chunkSize) > 0 ? ((taskCount / chunkSize) + 1) : (taskCount / chunkSize));
			for (int currentBatch = 0; currentBatch < batchCount; currentBatch++)
			{
				// On the last batch, the chunk shrinks to what is still missing. For 1234 tasks
				// where the first two batches change 500 each, the last batch asks for 234.
				if (currentBatch + 1 == batchCount && batchCount * chunkSize > taskCount)
				{
					chunkSize = (int) (taskCount - processedTaskCount);
				}

				if (log.isTraceEnabled())
				{
					log.trace("Running task update batch " + currentBatch + " of " + batchCount);
				}

				// No offset is passed; each batch runs the same query again with only a row limit.
				List<Long> tskRecnos = changeTaskOwnerLogic.getTasksNotOwnedByOwner(chunkSize);
				// An empty or null batch is skipped, but the loop still runs its remaining
				// batches.
				if (tskRecnos != null && tskRecnos.size() > 0)
				{
					if (log.isTraceEnabled())
					{
						log.trace("Updating tasks " + changeTaskOwnerLogic);
					}

					// This counts rows that changeOwner reports as updated, which can be fewer
					// than the recnos fetched.
					processedTaskCount += changeTaskOwnerLogic.changeOwner(tskRecnos, maudRecno);

					if (audit)
					{
						// Every fetched recno is audited, whatever count changeOwner returned.
						for (Long tskRecno : tskRecnos)
						{
							ixnSvc.addAuditData(TASK + " updated", tskRecno);
						}
					}
				}
			}
		}

		return processedTaskCount;
	}

	/**
	 * Get taskCriteria, maxResults, ownerType and ownerRecno from the service.
	 */
	protected Args initArgs(EngineLogicIxnSvc ixnSvc)
	{
		// The slots must hold criteria, max results, owner type and owner recno, in that order. A
		// mismatched type throws ClassCastException, and a null Integer fails on unboxing.
		Object[] argsExt = (Object[])ixnSvc.getArgsExt();

		Args args = new Args();
		args.setCriteria((TskCriteria)argsExt[0]);
		args.setMaxResults((Integer)argsExt[1]);
		args.setOwnerType((String)argsExt[2]);
		args.setOwnerRecno((Integer)argsExt[3]);

		return args;
	}


	/**
	 * Provides an abstract class for task owner change logic.
	 *
	 */
	private static abstract class ChangeTaskOwnerLogic extends BaseTaskLogic<IxnTskPutByCriteriaLogicExecutor>
	{
		private String ownerType;
		private int ownerRecno;
		
		public ChangeTaskOwnerLogic(IxnTskPutByCriteriaLogicExecutor executor, CommonTaskCriteria commonTaskCriteria, String ownerType, int ownerRecno)
		{
			super(executor, commonTaskCriteria);
			this.ownerType = ownerType;
			this.ownerRecno = ownerRecno;
		}

		public String getOwnerType()
		{
			return ownerType;
		}

		public int getOwnerRecno()
		{
			return ownerRecno;
		}

		/**
		 * Counts the matching tasks not yet held by this owner; only used when no positive limit
		 * is set.
		 */
		public abstract long getNumberOfTasksNotOwnedByOwner();

		/**
		 * Fetches up to maxResults recnos of matching tasks not yet held by this owner.
		 */
		public abstract List<Long> getTasksNotOwnedByOwner(int maxResults);

		/**
		 * Changes the owner of a list of tasks.
		 */
		public abstract int changeOwner(List<Long> tskRecnos, long maudRecno);
		
		@Override
		public String toString()
		{
			return super.toString()
					+ " [ownerType " + ownerType + "]"
					+ " [ownerRecno " + ownerRecno + "]";
		}
	}

	/**
	 * Routes the count, fetch and update operations to the MEMBER task queries of the executor.
	 */
	private static class ChangeMemXtskOwnerLogic extends ChangeTaskOwnerLogic
	{
		public ChangeMemXtskOwnerLogic(IxnTskPutByCriteriaLogicExecutor executor, CommonTaskCriteria commonTaskCriteria, String ownerType, int ownerRecno)
		{
			super(executor, commonTaskCriteria, ownerType, ownerRecno);
		}

		@Override
		public int changeOwner(List<Long> tskRecnos, long maudRecno)
		{
			return getExecutor().updateMemXtskOwner(getCommonTaskCriteria(), tskRecnos, getOwnerType(), getOwnerRecno(), maudRecno);
		}

		@Override
		public long getNumberOfTasksNotOwnedByOwner()
		{
			return getExecutor().getCountOfMemXTsksNotOwnedBy(getCommonTaskCriteria(), getOwnerType(), getOwnerRecno());
		}

		@Override
		public List<Long> getTasksNotOwnedByOwner(int maxResults)
		{
			return getExecutor().getMemXTsksNotOwnedBy(getCommonTaskCriteria(), getOwnerType(), getOwnerRecno(), maxResults);
		}
	}

	/**
	 * Routes the count, fetch and update operations to the IDT task queries of the executor.
	 */
	private static class ChangeIdtXtskOwnerLogic extends ChangeTaskOwnerLogic
	{
		public ChangeIdtXtskOwnerLogic(IxnTskPutByCriteriaLogicExecutor executor, CommonTaskCriteria commonTaskCriteria, String ownerType, int ownerRecno)
		{
			super(executor, commonTaskCriteria, ownerType, ownerRecno);
		}

		@Override
		public int changeOwner(List<Long> tskRecnos, long maudRecno)
		{
			return getExecutor().updateIdtXtskOwner(getCommonTaskCriteria(), tskRecnos, getOwnerType(), getOwnerRecno(), maudRecno);
		}

		@Override
		public long getNumberOfTasksNotOwnedByOwner()
		{
			return getExecutor().getCountOfIdtXTsksNotOwnedBy(getCommonTaskCriteria(), getOwnerType(), getOwnerRecno());
		}

		@Override
		public List<Long> getTasksNotOwnedByOwner(int maxResults)
		{
			return getExecutor().getIdtXTsksNotOwnedBy(getCommonTaskCriteria(), getOwnerType(), getOwnerRecno(), maxResults);
		}
	}

	/**
	 * Routes to the ENTITY task queries, which also take the entity type name and typeno of the
	 * current pass.
	 */
	private static class ChangeEntXtskOwnerLogic extends ChangeTaskOwnerLogic
	{
		private String entType;
		private int entTypeno;

		public ChangeEntXtskOwnerLogic(IxnTskPutByCriteriaLogicExecutor executor, CommonTaskCriteria commonTaskCriteria, String ownerType, int ownerRecno, String entType, int entTypeno)
		{
			super(executor, commonTaskCriteria, ownerType, ownerRecno);

			this.entType = entType;
			this.entTypeno = entTypeno;
		}

		@Override
		public int changeOwner(List<Long> tskRecnos, long maudRecno)
		{
			return getExecutor().updateEntXtskOwner(getCommonTaskCriteria(), getEntType(), getEntTypeno(), tskRecnos, getOwnerType(), getOwnerRecno(), maudRecno);
		}

		@Override
		public long getNumberOfTasksNotOwnedByOwner()
		{
			return getExecutor().getCountOfEntXTsksNotOwnedBy(getCommonTaskCriteria(), getEntType(), getEntTypeno(), getOwnerType(), getOwnerRecno());
		}

		@Override
		public List<Long> getTasksNotOwnedByOwner(int maxResults)
		{
			return getExecutor().getEntXTsksNotOwnedBy(getCommonTaskCriteria(), getEntType(), getEntTypeno(), getOwnerType(), getOwnerRecno(), maxResults);
		}

		public String getEntType()
		{
			return entType;
		}

		public int getEntTypeno()
		{
			return entTypeno;
		}

		@Override
		public String toString()
		{
			return super.toString()
					+ " [entType " + getEntType() + "]"
					+ " [entTypeno " + getEntTypeno() + "]";
		}
	}



	/**
	 * Holds the four values unpacked from the extended arguments in initArgs.
	 */
	protected static class Args
	{
		/** Search criteria. */
		private TskCriteria criteria = null;

		/** Max results to return, 0 for unlimited. */
		private int maxResults = 0;

		/** Owner type of new owner ("U" for User or "G" for Group). */
		private String ownerType = null;

		/** Owner identifier of new owner. */
		private int ownerRecno = 0;
		
		public TskCriteria getCriteria()
		{
			return criteria;
		}

		public void setCriteria(TskCriteria criteria)
		{
			this.criteria = criteria;
		}

		public int getMaxResults()
		{
			return maxResults;
		}

		public void setMaxResults(int maxResults)
		{
			this.maxResults = maxResults;
		}

		public char getOwnerType()
		{
			// Only the first character is used, and a null or empty value yields 0, which
			// doExecute rejects.
			return (ownerType == null || ownerType.length() == 0) ? 0 : ownerType.charAt(0);
		}

		public void setOwnerType(String ownerType)
		{
			this.ownerType = ownerType;
		}

		public int getOwnerRecno()
		{
			return ownerRecno;
		}

		public void setOwnerRecno(int ownerRecno)
		{
			this.ownerRecno = ownerRecno;
		}
	}
}
