/*
 * Implements the dictionary bean service on the engine's IxnDicGet, IxnDicPut and IxnDicGenKey
 * interactions, each run on a context borrowed from the ContextManager and released in a finally
 * block. A read expands the requested bean classes to all their child mapping types, fetches the
 * matching rows in one request, and lets each mapper rebuild beans from that shared row list. An
 * update first draws sequence numbers for the new beans, then validates, loads the prior state of
 * existing beans, maps everything to DicRows and sends them in a single put. Only after the put
 * succeeds do the drawn numbers become recnos. A delete maps top-level stored beans to rows, marks
 * them DELETE and puts them.
 */
package com.cyrelor.dictionary.svc.impl;

import com.cyrelor.api.util.ContextManager;
import com.cyrelor.api.util.IxnException;
import com.cyrelor.dictionary.bean.DicBean;
import com.cyrelor.dictionary.bean.DicBeanHelper;
import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.dictionary.mapping.DicBeanMapper;
import com.cyrelor.dictionary.mapping.DicRowMappingType;
import com.cyrelor.dictionary.svc.DicBeanSvcHelper;
import com.cyrelor.dictionary.svc.IDicBeanSvc;
import com.cyrelor.dictionary.validation.DicBeanValidationErrors;
import com.cyrelor.dictionary.validation.DicBeanValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.Context;
import madison.mpi.DicRow;
import madison.mpi.DicRowList;
import madison.mpi.IxnDicGenKey;
import madison.mpi.IxnDicGet;
import madison.mpi.IxnDicPut;
import madison.mpi.Row;
import madison.mpi.RowInd;
import madison.mpi.RowIterator;
import madison.mpi.SeqGen;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DicBeanSvc implements IDicBeanSvc
{
   private static Log log = LogFactory.getLog(DicBeanSvc.class);

   /**
    * Source of engine contexts. It must be set before any engine call, since every borrow and
    * release goes through it.
    */
   private ContextManager ctxManager;

   public void setContextManager(ContextManager ctxManager)
   {
      this.ctxManager = ctxManager;
   }

   /**
    * for each new DicBean reported by the mappers, generate a sequence number to be used as its recno.
    * Note: a single DicBean may yield multiple new DicBeans, each with its own sequence number.
    */
   private Map<DicBean, Integer> generateNewRecnos(UsrHead usrHead, List<DicBean> dicBeanList) throws IxnException
   {
      // The mappers decide which beans need a recno. Each such bean gets its own key from the
      // sequence named by its mapping's recno field, so a bean reporting two new sub-beans costs
      // two sequence calls. Nothing is assigned here; the map is handed back for the caller to
      // apply.
      Map<DicBean, Integer> dicBeanToNewRecno = new HashMap<DicBean, Integer>();
      for (DicBean dicBean : dicBeanList)
      {
         DicRowMappingType mapping = DicRowMappingType.fromDicBeanClass(dicBean.getClass());
         DicBeanMapper mapper = mapping.getDicBeanMapper();
         List<DicBean> newDicBeans = mapper.getNewDicBeans(dicBean);
         // A null list means the mapper reports no new beans for this bean.
         if (newDicBeans != null)
         {
            for (DicBean newDicBean : newDicBeans)
            {
               DicRowMappingType newBeanMapping = DicRowMappingType.fromDicBeanClass(newDicBean.getClass());
               dicBeanToNewRecno.put(newDicBean, getNextKey(usrHead, newBeanMapping.getRecnoFieldName()));
            }
         }
      }
      if (log.isDebugEnabled())
      {
         log.debug("generateNewRecnos: " + dicBeanToNewRecno);
      }
      return dicBeanToNewRecno;
   }

   /**
    * submit a sequence number generator request to the IxnDicGenKey service
    */
   private long executeIxnDicGenKey(UsrHead usrHead, String seqName) throws IxnException
   {
      // The request is a single SeqGen row naming the sequence. The engine answers with a SeqGen
      // row that carries the drawn number.
      DicRowList inputDicRowList = new DicRowList();
      SeqGen seqGen = new SeqGen();
      seqGen.setSeqName(seqName);
      inputDicRowList.addRow(seqGen);
      DicRowList outputDicRowList = new DicRowList();

      long ret = 0;

      // The context is borrowed before the try and released in the finally block, so it goes back
      // to the manager on both success and failure.
      Context ctx = ctxManager.getContext();
      try
      {
         IxnDicGenKey ixnDicGenKey = new IxnDicGenKey(ctx);

         if (log.isDebugEnabled())
         {
            log.debug("executeIxnDicGenKey.input: " + inputDicRowList.rowAt(0));
         }

         // execute returns false on failure. The exception is built from the interaction object
         // itself and propagates after the finally block has released the context.
         if (!ixnDicGenKey.execute(usrHead, inputDicRowList, outputDicRowList))
         {
            throw new IxnException(ixnDicGenKey);
         }

         // Only the first output row is read, and it is cast to SeqGen.
         ret = ((SeqGen) outputDicRowList.rowAt(0)).getSeqNum();

         if (log.isDebugEnabled())
         {
            log.debug("executeIxnDicGenKey.output: ret=" + ret + ", seqGen=" + outputDicRowList.rowAt(0));
         }
      }
      finally
      {
         ctxManager.releaseContext(ctx);
      }
      return ret;
   }

   /**
    * debugging utility that logs first <maxCount> rows in <dicRowList> (all rows if maxCount is not positive)
    */
   private void debugDicRowList(Log log, String prefix, int maxCount, DicRowList dicRowList)
   {
      if (log.isDebugEnabled() == false)
      {
         return;
      }
      log.debug(prefix + ": " + dicRowList.size() + " rows");
      int index = 0;
      int count = dicRowList.size();
      // A maxCount of zero or less means no limit. For example, 40 rows with maxCount 25 logs 25
      // rows, while 40 rows with maxCount 0 logs all 40.
      if (maxCount > 0 && count > maxCount)
      {
         count = maxCount;
      }
      // The loop stops at count or when the iterator runs out, whichever comes first.
      for (RowIterator rowIt = dicRowList.rows(); rowIt.hasMoreRows() && index < count; index++)
      {
         log.debug(prefix + ": \t" + rowIt.nextRow());
      }
   }

   /**
    * determine list of all MappingTypes affected by requested DicBeans, including all child mapping types.
    */
   private Set<DicRowMappingType> getAllMappingTypes(Set<Class<?>> dicBeanClasses)
   {
      // Breadth-first walk. Each round records the current types in ret and gathers those of their
      // children not yet in ret as the next round.
      Set<DicRowMappingType> ret = new HashSet<DicRowMappingType>();

      // prime mappingTypesToVisit
      Set<DicRowMappingType> mappingTypesToVisit = new HashSet<DicRowMappingType>();
      for (Class<?> dicBeanClass : dicBeanClasses)
      {
         mappingTypesToVisit.add(DicRowMappingType.fromDicBeanClass(dicBeanClass));
      }

      // walk all classes
      Set<DicRowMappingType> childMappingTypes = new HashSet<DicRowMappingType>();
      // The walk ends once a round finds no unseen children, so a cycle still stops. For example,
      // if A has child B and B has child A, round one records A and queues B, round two records B
      // and skips A, and round three is empty.
      while (mappingTypesToVisit.isEmpty() == false)
      {
         // reset working set and determine children types for all member classes
         childMappingTypes = new HashSet<DicRowMappingType>();
         for (DicRowMappingType mappingType : mappingTypesToVisit)
         {
            ret.add(mappingType);
            for (DicRowMappingType childMappingType : mappingType.getDicBeanMapper().getChildMappingTypes())
            {
               if (ret.contains(childMappingType) == false)
               {
                  childMappingTypes.add(childMappingType);
               }
            }
         }

         mappingTypesToVisit = childMappingTypes;
      }

      return ret;
   }

   public List<DicBean> getDicBeans(UsrHead usrHead, Set<Class<?>> dicBeanClasses) throws IxnException
   {
      // Child mapping types are included so that the rows a mapper needs for sub-beans arrive in
      // the same fetch.
      Set<DicRowMappingType> allMappingTypes = getAllMappingTypes(dicBeanClasses);

      // determine SegCodeFilter by assembling set of DicRow classes to retrieve
      // any DicBeans requiring the same DicRow class use the same foundation to retrieve the underlying objects 
      Set<String> segCodeSet = new HashSet<String>();
      for (DicRowMappingType mapping : allMappingTypes)
      {
         // A segment code is the upper-cased simple name of a DicRow class. Several mappings over
         // one DicRow class add the same code, and the set keeps it once.
         segCodeSet.add(mapping.getDicRowClass().getSimpleName().toUpperCase());
      }

      StringBuilder sbSegCodeFilter = new StringBuilder();
      for (String segCode : segCodeSet)
      {
         sbSegCodeFilter.append(segCode).append(",");
      }
      // Drops the trailing comma, so codes X and Y give "X,Y". dicBeanClasses must not be empty,
      // otherwise the length would become -1 and setLength would throw.
      sbSegCodeFilter.setLength(sbSegCodeFilter.length() - 1);
      String segCodeFilter = sbSegCodeFilter.toString();

      // perform IxnDicGet request
      Context ctx = ctxManager.getContext();
      DicRowList dicRowList = new DicRowList();
      try
      {
         IxnDicGet ixnDicGet = new IxnDicGet(ctx);
         // Only records with status "A" are requested, and only the segments named in the filter.
         ixnDicGet.setRecStatFilter("A");
         ixnDicGet.setSegCodeFilter(segCodeFilter);
         if (ixnDicGet.execute(usrHead, dicRowList) == false)
         {
            IxnException ex = new IxnException(ixnDicGet);
            log.error("getDicBeans", ex);
            throw ex;
         }
         if (log.isDebugEnabled())
         {
            log.debug("getDicBeans: segCodeFilter=" + segCodeFilter + ", " + dicRowList.size() + " rows returned");
         }
         // The full row dump (maxCount 0) is written only at trace level.
         if (log.isTraceEnabled())
         {
            debugDicRowList(log, "getDicBeans", 0, dicRowList);
         }
      }
      finally
      {
         ctxManager.releaseContext(ctx);
      }

      // convert DicRows into DicBeans
      List<DicBean> ret = new ArrayList<DicBean>();
      // Only the requested classes are converted, not their child types. The child rows sit in
      // dicRowList, which is passed whole to each mapper so it can build sub-beans from them.
      for (Class<?> dicBeanClass : dicBeanClasses)
      {
         DicRowMappingType mapping = DicRowMappingType.fromDicBeanClass(dicBeanClass);
         DicBeanMapper mapper = mapping.getDicBeanMapper();
         // The mapping's row test selects the rows of this bean's DicRow class, and each selected
         // row yields exactly one bean.
         for (RowIterator rowIt = dicRowList.rows(mapping.getDicRowClassTest()); rowIt.hasMoreRows(); )
         {
            DicRow dicRow = (DicRow) rowIt.nextRow();
            ret.add(mapper.fromDicRows(dicRow, dicRowList));
         }
      }

      DicBeanHelper.logDicBeanCollection(log, "getDicBeans", ret, true);
      return ret;
   }

   private void applyRowInd(RowInd rowInd, DicRowList dicRowList)
   {
      // Every row in the list gets the same indicator, replacing whatever the mapper had set.
      for (RowIterator rowIt = dicRowList.rows(); rowIt.hasMoreRows(); )
      {
         Row row = rowIt.nextRow();
         row.setRowInd(rowInd);
      }
   }

   private void executeIxnDicPut(UsrHead usrHead, DicRowList dicRowList) throws IxnException
   {
      // All rows go out in one put request. On failure the exception is logged and rethrown, and
      // the context is released either way.
      Context ctx = ctxManager.getContext();
      try
      {
         IxnDicPut ixnDicPut = new IxnDicPut(ctx);
         if (ixnDicPut.execute(usrHead, dicRowList) == false)
         {
            IxnException ex = new IxnException(ixnDicPut);
            log.error("executeIxnDicPut", ex);
            throw ex;
         }
      }
      finally
      {
         ctxManager.releaseContext(ctx);
      }

   }

   private Map<Class<?>, Map<Integer, DicBean>> getExistingDicBeans(UsrHead usrHead, List<DicBean> dicBeanList) throws IxnException
   {
      // collate DicBean recnos by DicBean class
      Map<Class<?>, Set<Integer>> dicBeanClassToRecnos = new HashMap<Class<?>, Set<Integer>>();
      // New beans are skipped because nothing is stored for them. The rest are grouped into recno
      // sets keyed by their concrete class.
      for (DicBean dicBean : dicBeanList)
      {
         if (dicBean.isNew())
         {
            continue;
         }
         if (dicBeanClassToRecnos.containsKey(dicBean.getClass()) == false)
         {
            dicBeanClassToRecnos.put(dicBean.getClass(), new HashSet<Integer>());
         }
         dicBeanClassToRecnos.get(dicBean.getClass()).add(dicBean.getRecno());
      }

      Map<Class<?>, Map<Integer, DicBean>> ret = new HashMap<Class<?>, Map<Integer, DicBean>>();
      // When every bean is new, an empty map is returned without any engine call.
      if (dicBeanClassToRecnos.isEmpty())
      {
         return ret;
      }

      // issue a single IxnDicGet on behalf of each dicBeanClass.
      for (Map.Entry<Class<?>, Set<Integer>> entry : dicBeanClassToRecnos.entrySet())
      {
         Class<?> dicBeanClass = entry.getKey();
         // One full read per class through the helper, which keeps only the listed recnos. The
         // result is the old state passed to buildDicRows.
         ret.put(entry.getKey(), DicBeanSvcHelper.getDicBeans(this, usrHead, dicBeanClass, entry.getValue()));
      }
      return ret;
   }

   public void updateDicBeans(UsrHead usrHead, List<DicBean> dicBeanList) throws IxnException, DicBeanValidationException
   {
      DicBeanHelper.logDicBeanCollection(log, "updateDicBeans", dicBeanList, true);

      // for each new DicBean, generate and assign a sequence number to itself and any sub-beans requiring recno assignment
      Map<DicBean, Integer> dicBeanToNewRecno = generateNewRecnos(usrHead, dicBeanList);
      // setNewRecno is applied before validation and mapping, so both see the pending numbers.
      // setRecno waits until after the put.
      for (Map.Entry<DicBean, Integer> entry : dicBeanToNewRecno.entrySet())
      {
         entry.getKey().setNewRecno(entry.getValue());
      }

      // Errors accumulate across all beans. Each validate call receives the errors so far and
      // returns the updated collection, and null after the loop means every bean passed.
      DicBeanValidationErrors errors = null;
      for (DicBean dicBean : dicBeanList)
      {
         errors = dicBean.validate(errors);
      }
      if (errors != null)
      {
         // Thrown before any prior-state read or put, though the sequence numbers have already
         // been drawn by this point.
         throw new DicBeanValidationException(errors);
      }

      // get the previously existing state of the non-new DicBeans
      Map<Class<?>, Map<Integer, DicBean>> existingBeans = getExistingDicBeans(usrHead, dicBeanList);

      // build list of DicRows from the collection of DicBeans
      DicRowList dicRowList = DicBeanSvcHelper.buildDicRows(dicBeanList, existingBeans);

      if (log.isDebugEnabled())
      {
         log.debug("updateDicBean: " + dicRowList.size() + " DicRows");
      }
      if (log.isTraceEnabled())
      {
         debugDicRowList(log, "updateDicBeans", 0, dicRowList);
      }

      // submit request to IxnDicPut
      executeIxnDicPut(usrHead, dicRowList);

      // once persisted, make the generated sequence numbers the recnos of the new DicBeans
      for (Map.Entry<DicBean, Integer> entry : dicBeanToNewRecno.entrySet())
      {
         // Runs only if the put did not throw, so a failed save leaves setRecno uncalled on the
         // new beans.
         entry.getKey().setRecno(entry.getValue());
      }
   }

   public void deleteDicBeans(UsrHead usrHead, List<DicBean> dicBeanList) throws IxnException
   {
      DicBeanHelper.logDicBeanCollection(log, "deleteDicBeans", dicBeanList, true);

      // build list of DicRows from the collection of DicBeans
      DicRowList dicRowList = new DicRowList();
      for (DicBean dicBean : dicBeanList)
      {
         // A delete needs a stored bean, so a new bean raises an unchecked exception before any
         // row is sent. Beans earlier in the list are not sent either, because the put comes after
         // the loop.
         if (dicBean.isNew())
         {
            throw new RuntimeException("Cannot delete a new DicBean: " + dicBean);
         }
         DicRowMappingType mapping = DicRowMappingType.fromDicBeanClass(dicBean.getClass());
         // Only top-level mappings may be deleted. Their rows are built with null old state, and
         // all of them are then marked DELETE.
         if (mapping.isTopLevelClass() == false)
         {
            throw new RuntimeException("Cannot delete a non-TopLevelClass: " + dicBean);
         }
         DicBeanMapper mapper = mapping.getDicBeanMapper();
         mapper.toDicRows(dicBean, null, dicRowList);
      }

      // apply DELETE RowInd to all dicRows
      applyRowInd(RowInd.DELETE, dicRowList);

      // Logs at most the first 25 rows, and only when debug is enabled.
      debugDicRowList(log, "deleteDicBeans", 25, dicRowList);

      // submit request to IxnDicPut
      executeIxnDicPut(usrHead, dicRowList);
   }

   public List<TagTypeBean> getTagTypes(UsrHead usrHead) throws IxnException
   {
      // Reads through the generic path with a single class. Because only the requested classes are
      // converted, every result can be cast to TagTypeBean.
      Set<Class<?>> classSet = new HashSet<Class<?>>();
      classSet.add(TagTypeBean.class);

      List<DicBean> dicBeans = getDicBeans(usrHead, classSet);

      List<TagTypeBean> tagTypes = new ArrayList<TagTypeBean>();
      for (DicBean dicBean : dicBeans)
      {
         tagTypes.add((TagTypeBean) dicBean);
      }
      return tagTypes;
   }

   public void updateTagTypes(UsrHead usrHead, List<TagTypeBean> tagTypeBeans) throws IxnException, DicBeanValidationException
   {
      // Copied into a List<DicBean> because a List<TagTypeBean> is not assignable to it under Java
      // generics.
      List<DicBean> dicBeanList = new ArrayList<DicBean>();
      for (TagTypeBean tagTypeBean : tagTypeBeans)
      {
         dicBeanList.add(tagTypeBean);
      }
      updateDicBeans(usrHead, dicBeanList);
   }

   public void deleteTagTypes(UsrHead usrHead, List<TagTypeBean> tagTypeBeans) throws IxnException
   {
      List<DicBean> dicBeanList = new ArrayList<DicBean>();
      for (TagTypeBean tagTypeBean : tagTypeBeans)
      {
         dicBeanList.add(tagTypeBean);
      }
      deleteDicBeans(usrHead, dicBeanList);
   } 

   public long getNextBigKey(UsrHead usrHead, String seqName) throws IxnException
   {
      // Returns the engine's number as drawn, with no narrowing.
      return executeIxnDicGenKey(usrHead, seqName);
   }
   
   public int getNextKey(UsrHead usrHead, String seqName) throws IxnException
   {
      // generateNewRecnos uses this int variant for recnos, so a drawn number above
      // Integer.MAX_VALUE arrives with only its low 32 bits.
      int ret = (int) executeIxnDicGenKey(usrHead, seqName);
      return ret;
   }
}
