/*
 * Implements the queue operations twice, once for EntIque rows and once for EntOque rows, with
 * both halves following the same steps. Each method builds a SegmentValueCriteria, obtains an
 * executor through getPersistenceExecutor, and runs a query, update or delete for the given entity
 * type. getEntIques and getEntOques first lock a per-entity-type table, then list matching rows in
 * a fixed order and restamp each row with a new owner; the reset, update and delete methods take
 * no lock. Apart from the static logger, no state is kept between calls, and each method logs the
 * failures it catches and reports them through its return value (false or null).
 */
package com.cyrelor.hub.queue.logic;

import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.queue.orm.executor.QueueMgrServiceLogicExecutor;
import com.cyrelor.orm.PersistenceUtils;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.Order;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.DatabaseCommonExecutor;
import com.cyrelor.orm.executor.EntIqueExecutor;
import com.cyrelor.orm.executor.EntOqueExecutor;

import java.util.List;

import madison.mpi.EntIque;
import madison.mpi.EntOque;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueueMgrServiceLogicImpl
  extends BaseLogic
  implements QueueMgrServiceLogic
{
  public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  private static final Log log = LogFactory.getLog(QueueMgrServiceLogicImpl.class);

  public QueueMgrServiceLogicImpl()
  {

  }

  /**
   * Reassigns the EntIque rows of this entity type whose wrkowner equals newWrkOwner. The criteria
   * selects those rows, and currentWrkOwner is passed to updateIQueWrkOwner in the same position
   * where updateEntIque passes the row's own wrkowner. Returns true even when no row matched;
   * false only if an Exception was caught.
   */
  public boolean resetEntIques(String entityType, String currentWrkOwner, String newWrkOwner)
  {
    boolean retval = true;

    // blow away wrkowner for dangling/abandoned records
    try
    {
      if (log.isTraceEnabled())
      {
        log.trace("entType [" + entityType + "], cleaning up dangling ique records.");
      }

      // get the executor
      QueueMgrServiceLogicExecutor qMgrSvcLogicMapper = getPersistenceExecutor(QueueMgrServiceLogicExecutor.class, true);

      SegmentValueCriteria sc = new SegmentValueCriteria(EntIque.class.getSimpleName(), false);

      // Rows are selected by newWrkOwner here, the reverse of getEntIques, where currentWrkOwner
      // is the filter.
      sc.addConjunction("wrkowner", Operator.EQ, newWrkOwner);

      // The returned count is only logged, so zero rows is not treated as a failure.
      int qRowsProcessed = qMgrSvcLogicMapper.updateIQueWrkOwner(entityType, currentWrkOwner, sc);

      if (log.isTraceEnabled())
      {
        log.trace("entType [" + entityType + "], cleaning [" + qRowsProcessed + "] ique record(s).");
      }
    }
    catch (Exception ex)
    {
      log.error(new StringBuilder("entType [").append(entityType).append("], unable to clear ique record(s).").toString(), ex);
      retval = false;
    }

    return retval;
  }

  /**
   * Claims up to rowsToGet rows owned by currentWrkOwner and stamps them with newWrkOwner. Any
   * failure, including one inside the update loop, returns null.
   */
  public List<EntIque> getEntIques(String entityType, String currentWrkOwner, String newWrkOwner, int rowsToGet, boolean wrkPriorFlag, int wrkPrior)
  {

    // Stays null if anything throws before list() returns. The catch also resets it to null after
    // a failed update, so rows already restamped are not reported back.
    List<EntIque> entIques = null;

    try
    {
      SegmentValueCriteria criteria = new SegmentValueCriteria(EntIque.class.getSimpleName());

      criteria.addConjunction("wrkowner", Operator.EQ, currentWrkOwner);

      // The ascending order applies to the fields added below, so the lowest wrkprior, then the
      // lowest audrecno and memrecno, come first.
      criteria.getOrderCriteria().setOrder(Order.ASCENDING);

      // with queue priority, order by wrkprior first;
      // otherwise order by audrecno, memrecno
      if (wrkPriorFlag)
      {
        // Example: wrkPriorFlag true with wrkPrior 5 keeps only rows whose wrkprior is 5 or
        // higher. wrkPrior 0 adds no filter but still sorts by wrkprior first. With wrkPriorFlag
        // false, wrkPrior is ignored entirely.
        if (wrkPrior != 0)
        {
          criteria.addConjunction("wrkprior", Operator.GTE, wrkPrior);
        }

        // order by queue priority, audit-record num then mem-record num
        // in ascending order
        criteria.getOrderCriteria().addFieldByName("wrkprior");
        criteria.getOrderCriteria().addFieldByName("audrecno");
        criteria.getOrderCriteria().addFieldByName("memrecno");
      }
      else
      {
        // order by audit-record num then mem-record num in ascending order
        criteria.getOrderCriteria().addFieldByName("audrecno");
        criteria.getOrderCriteria().addFieldByName("memrecno");
      }

      // Zero or a negative rowsToGet sets no limit, so every matching row is listed and claimed;
      // rowsToGet 10 claims at most ten rows.
      if (rowsToGet > 0)
      {
        criteria.setMaxResults(rowsToGet);
      }

      // lock the resource
      DatabaseCommonExecutor dbcMapper = getPersistenceExecutor(DatabaseCommonExecutor.class, true);

      // lock ent*lkiq
      dbcMapper.lockTable(PersistenceUtils.getEntitySegmentTableName("EntLkiq", entityType));

      // now get the records
      EntIqueExecutor entIqueMapper = getPersistenceExecutor(EntIqueExecutor.class, false);

      // The lock call comes before this read, so both the selection and the restamp loop run after
      // the lock on this entity type's EntLkiq table. size() is called on the result next, so a
      // null from list() would throw and end in the null return.
      entIques = entIqueMapper.list(entityType, criteria);

      if (entIques.size() > 0)
      {
        if (log.isTraceEnabled())
        {
          log.trace(new StringBuilder("entType [").append(entityType).append("], update wrkowner for [").append(entIques.size()).append("] ique record(s).").toString());
        }

        // Each row gets its own update call, so claiming N rows issues N updates after the single
        // list query.
        for (EntIque entIque : entIques)
        {
          entIque.setWrkOwner(newWrkOwner);
          entIqueMapper.update(entityType, entIque);
        }
      }
    }
    catch (Exception ex)
    {
      log.error(new StringBuilder("entType [").append(entityType).append("], load entIque failed").toString(), ex);
      entIques = null;
    }

    return entIques;
  }

  public boolean updateEntIque(String entityType, EntIque entIque)
  {
    if (log.isDebugEnabled())
    {
      log.debug("entType [" + entityType + "], WorkQueue.updateEntIque()");
    }

    // Starts false, so a caught Throwable yields false without any further assignment.
    boolean retval = false;

    try
    {
      // get the executor
      QueueMgrServiceLogicExecutor qMgrSvcLogicMapper = getPersistenceExecutor(QueueMgrServiceLogicExecutor.class, true);

      SegmentValueCriteria sc = new SegmentValueCriteria(EntIque.class.getSimpleName(), false);

      // memrecno and audrecno together pick the row to change. The owner written is the one
      // already set on entIque, so callers must set wrkowner on the object before calling.
      sc.addConjunction("memrecno", Operator.EQ, entIque.getMemRecno());
      sc.addConjunction("audrecno", Operator.EQ, entIque.getAudRecno());

      // Success requires exactly one affected row; 0 rows or more than one both return false,
      // unlike updateEntOque, which accepts any positive count.
      retval = qMgrSvcLogicMapper.updateIQueWrkOwner(entityType, entIque.getWrkOwner(), sc) == 1;
    }
    catch (Throwable tx)
    {
      log.error(tx.getMessage(), tx);
    }

    return retval;
  }

  public boolean deleteEntIque(String entityType, EntIque entIque)
  {
    if (log.isDebugEnabled())
    {
      log.debug("entType [" + entityType + "], WorkQueue.deleteEntIque()");
    }

    // Returns true even when delete reports 0 rows; only a caught Throwable returns false.
    boolean retval = true;

    try
    {
      // get the mapper
      EntIqueExecutor entIqueMapper = getPersistenceExecutor(EntIqueExecutor.class, true);

      // delete the record
      int qRowsProcessed = entIqueMapper.delete(entityType, entIque);

      if (log.isTraceEnabled())
      {
        log.trace(new StringBuilder("entType [").append(entityType).append("], deleted [").append(qRowsProcessed).append("] ique record(s).").toString());
      }
    }
    catch (Throwable tx)
    {
      log.error(tx.getMessage(), tx);
      retval = false;
    }

    return retval;
  }

  /**
   * Same steps as resetEntIques for EntOque rows, using updateOQueWrkOwner: rows whose wrkowner
   * equals newWrkOwner are selected, and currentWrkOwner is passed as the owner argument.
   */
  public boolean resetEntOques(String entityType, String currentWrkOwner, String newWrkOwner)
  {
    boolean retval = true;

    // blow away wrkowner for dangling/abandoned records
    try
    {
      if (log.isTraceEnabled())
      {
        log.trace(new StringBuilder("entType [").append(entityType).append("], cleaning up dangling oque records.").toString());
      }

      // get the executor
      QueueMgrServiceLogicExecutor qMgrSvcLogicMapper = getPersistenceExecutor(QueueMgrServiceLogicExecutor.class, true);

      SegmentValueCriteria sc = new SegmentValueCriteria(EntOque.class.getSimpleName(), false);
      sc.addConjunction("wrkowner", Operator.EQ, newWrkOwner);

      // As with the EntIque reset, the count is only logged and zero rows still returns true.
      int qRowsProcessed = qMgrSvcLogicMapper.updateOQueWrkOwner(entityType, currentWrkOwner, sc);

      if (log.isTraceEnabled())
      {
        log.trace(new StringBuilder("entType [").append(entityType).append("], cleaning [").append(qRowsProcessed).append("] oque record(s).").toString());
      }
    }
    catch (Exception ex)
    {
      log.error(new StringBuilder("entType [").append(entityType).append("], unable to clear oque record(s).").toString(), ex);
      retval = false;
    }

    return retval;
  }

  /**
   * Same steps as getEntIques for EntOque rows, except the lock is taken on this entity type's
   * EntLkoq table. The filter, ordering, row limit and null-on-failure return behave identically.
   */
  public List<EntOque> getEntOques(String entityType, String currentWrkOwner, String newWrkOwner, int rowsToGet, boolean wrkPriorFlag, int wrkPrior)
  {

    List<EntOque> entOques = null;

    try
    {
      SegmentValueCriteria criteria = new SegmentValueCriteria(EntOque.class.getSimpleName());

      criteria.addConjunction("wrkowner", Operator.EQ, currentWrkOwner);

      criteria.getOrderCriteria().setOrder(Order.ASCENDING);

      // with queue priority, order by wrkprior first;
      // otherwise order by audrecno, memrecno
      if (wrkPriorFlag)
      {
        if (wrkPrior != 0)
        {
          criteria.addConjunction("wrkprior", Operator.GTE, wrkPrior);
        }

        // order by queue priority, audit-record num then mem-record num
        // in ascending order
        criteria.getOrderCriteria().addFieldByName("wrkprior");
        criteria.getOrderCriteria().addFieldByName("audrecno");
        criteria.getOrderCriteria().addFieldByName("memrecno");
      }
      else
      {
        // order by audit-record num then mem-record num in ascending order
        criteria.getOrderCriteria().addFieldByName("audrecno");
        criteria.getOrderCriteria().addFieldByName("memrecno");
      }

      if (rowsToGet > 0)
      {
        criteria.setMaxResults(rowsToGet);
      }

      // lock the resource
      DatabaseCommonExecutor dbcMapper = getPersistenceExecutor(DatabaseCommonExecutor.class, true);

      // lock ent*lkoq
      dbcMapper.lockTable(PersistenceUtils.getEntitySegmentTableName("EntLkoq", entityType));

      // now get the records
      EntOqueExecutor entOqueMapper = getPersistenceExecutor(EntOqueExecutor.class, false);

      // The list is read after the lock call, and each row is then restamped with newWrkOwner
      // through its own update.
      entOques = entOqueMapper.list(entityType, criteria);

      if (entOques.size() > 0)
      {
        if (log.isTraceEnabled())
        {
          log.trace(new StringBuilder("entType [").append(entityType).append("], update wrkowner for [").append(entOques.size()).append("] oque record(s).").toString());
        }

        for (EntOque entOque : entOques)
        {
          entOque.setWrkOwner(newWrkOwner);
          entOqueMapper.update(entityType, entOque);
        }
      }
    }
    catch (Exception ex)
    {
      log.error(new StringBuilder("entType [").append(entityType).append("], load entOque failed").toString(), ex);
      // A failure after some updates have succeeded still returns null, leaving the caller no
      // record of the rows already restamped.
      entOques = null;
    }

    return entOques;
  }

  public boolean updateEntOque(String entityType, EntOque entOque)
  {
    if (log.isDebugEnabled())
    {
      log.debug(new StringBuilder("entType [").append(entityType).append("], WorkQueue.updateEntOque()").toString());
    }

    boolean retval = false;

    try
    {
      // get the executor
      QueueMgrServiceLogicExecutor qMgrSvcLogicMapper = getPersistenceExecutor(QueueMgrServiceLogicExecutor.class, true);

      SegmentValueCriteria sc = new SegmentValueCriteria(EntOque.class.getSimpleName(), false);

      sc.addConjunction("memrecno", Operator.EQ, entOque.getMemRecno());
      sc.addConjunction("audrecno", Operator.EQ, entOque.getAudRecno());

      // Any positive count counts as success, so criteria matching two rows returns true here,
      // while updateEntIque would return false for the same count.
      retval = qMgrSvcLogicMapper.updateOQueWrkOwner(entityType, entOque.getWrkOwner(), sc) > 0;
    }
    catch (Throwable tx)
    {
      log.error(tx.getMessage(), tx);
    }

    return retval;
  }

  public boolean deleteEntOque(String entityType, EntOque entOque)
  {
    if (log.isDebugEnabled())
    {
      log.debug(new StringBuilder("entType [").append(entityType).append("], WorkQueue.deleteEntOque()").toString());
    }

    // As in deleteEntIque, the deleted count is only logged, and 0 rows still returns true.
    boolean retval = true;

    try
    {
      // get the mapper
      EntOqueExecutor entOqueMapper = getPersistenceExecutor(EntOqueExecutor.class, true);

      // delete the record
      int qRowsProcessed = entOqueMapper.delete(entityType, entOque);

      if (log.isTraceEnabled())
      {
        log.trace(new StringBuilder("entType [").append(entityType).append("], deleted [").append(qRowsProcessed).append("] oque record(s).").toString());
      }
    }
    catch (Throwable tx)
    {
      log.error(tx.getMessage(), tx);
      retval = false;
    }

    return retval;
  }
}
