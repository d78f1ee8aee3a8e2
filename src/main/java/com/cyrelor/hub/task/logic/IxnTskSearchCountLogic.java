package com.cyrelor.hub.task.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria;
import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria.TaskType;
import com.cyrelor.hub.task.orm.executor.CompositeTagCount;
import com.cyrelor.hub.task.orm.executor.IxnTskSearchCountLogicExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.TskCountCriteria;
import madison.mpi.TskSearchCountResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IxnTskSearchCountLogic <BR/>
 * *** I.  ESERVICE DETAILS *** <BR/>
 * >> Name: IxnTskSearchCount <BR/>
 * >> Description: A service to get the count of all tasks that satisfy the
 *                specified search criteria. <BR/>
 * *** II. IMPLEMENTATION DETAILS *** <BR/>
 * A. Extended Interaction Arguments <BR/>
 * Required, the count criteria. <BR/>
 * B. Logic <BR/>
 * Counts the matching tasks in each task extension table per entity type.
 * Unlike IxnTskSearch, it does not return records. 
 * 
 */
public class IxnTskSearchCountLogic extends IxnTskSearchBaseLogic {
    
    private static Log log = LogFactory.getLog(IxnTskSearchCountLogic.class);
    
    @Override
    protected void doExecute(EngineLogicIxnSvc ixn) throws EngineLogicException {
        
        // get IxnTskSearch criteria
        IxnTskSearchCountLogic.Args args = initArgs(ixn);
        TskCountCriteria criteria = args.getCriteria();
        if (log.isDebugEnabled()) 
            log.debug("doExecute: " + criteria);
        
        // Decompress the delegate interaction arguments into a standard structure
        // that contains the MetadataCache and operational helpers.
        EngineLogicData eld = new EngineLogicData(ixn);
        
        // obtain the entity types to fetch task counts for from the criteria
        List<Integer> entTypenos = new ArrayList<Integer>(criteria.getEntTypenos());
        if (!entTypenos.contains(0)) entTypenos.add(0); // we will always process member
        // Sorting puts 0 ahead of every positive type number, so type 0 is the one that sees
        // tabCnt 1 and 2 below.
        Collections.sort(entTypenos);
        
        MetadataCache cache = eld.getCache();
        
        // to accumulate results
        TskSearchCountResult result = new TskSearchCountResult();
        // tabCnt is shared by all entity types and never reset. The first type in sorted order
        // takes passes 1 and 2 (member, identity). Every later type starts at 3 and gets a single
        // entity pass.
        int tabCnt = 0;
        // The count maps are filled through these references and are never set back on result.
        Map<Integer, Long> tskCounts = result.getTskCounts();
        Map<Integer, Map<Integer, Long>> tagCounts = result.getTagCounts();
        
        // execute the query for each candidate entity
        IxnTskSearchCountLogicExecutor exec = getPersistenceExecutor(IxnTskSearchCountLogicExecutor.class);
        for (final int entTypeno: entTypenos) {
            
            // common task criteria properties
            TaskType taskType = null;
            // Type 0 has no entity type name. Any other number is dereferenced through the cache
            // lookup without a null check.
            String entType = (entTypeno == 0) ? null : cache.getEntType(entTypeno).getEntType();
            
            // With tabCnt 1 the body repeats once for the identity table and stops at 2. With
            // tabCnt above 2 the condition is already false, so the body runs once.
            do { // member and identity tables on the first pass, the entity table afterwards
                
                // determine task extension table to use
                taskType = 
                    (++tabCnt == 1) ? TaskType.MEMBER : 
                        (tabCnt == 2) ? TaskType.IDT : 
                            TaskType.ENTITY;
                
                // common task criteria
                CommonTaskCriteria commonCriteria = 
                    CommonTaskCriteriaBuilder.build(cache, taskType, criteria);
                // A null criteria skips that table. On passes 1 and 2, continue jumps to the while
                // test, so a missing member criteria still lets the identity pass run. Past 2 the
                // loop ends.
                if (commonCriteria == null) {
                    if (tabCnt > 2) break;
                    continue; // there is no criteria
                }
                
                // get task counts (there is just one row, by definition)
                TaskCountLogic taskCountLogic = null;
                // The counting class must follow taskType. Only the entity class takes the entity
                // type name and number.
                if (TaskType.MEMBER.equals(taskType)) {
                    taskCountLogic = new MemXtsdkCountLogic(exec, commonCriteria);
                }
                else if (TaskType.IDT.equals(taskType)) {
                    taskCountLogic = new IdtXtsdkCountLogic(exec, commonCriteria);
                }
                else {
                    taskCountLogic = new EntXtsdkCountLogic(exec, commonCriteria, entType, entTypeno);
                }
                
                // aggregate tag counts
                if (criteria.getReturnTagCounts()) {
                    // Tag counts are fetched only when the criteria ask for them.
                    List<CompositeTagCount> compositeTagCounts = taskCountLogic.getTagCounts(); 
                    for (final CompositeTagCount compositeTagCount: compositeTagCounts) {
                        final int tagTypeno = compositeTagCount.getTagTypeno();
                        long tagCount = compositeTagCount.getTagCount();
                        // The inner map is created lazily per entity type, so a type with no tag
                        // rows gets no entry in tagCounts.
                        Map<Integer, Long> tagTypeno2Counts = tagCounts.get(entTypeno);
                        if (tagTypeno2Counts == null) {
                            // first for entity type
                            tagTypeno2Counts = new HashMap<Integer, Long>();
                            tagCounts.put(entTypeno, tagTypeno2Counts);
                        }
                        else if (tagTypeno2Counts.containsKey(tagTypeno))
                            // seen for entity type (can happen if tab count > 1)
                            tagCount += tagTypeno2Counts.get(tagTypeno); // accumulate
                        // For type 0 the member and identity tag counts add up per tag type, e.g.
                        // 4 + 2 = 6 for the same tag type.
                        tagTypeno2Counts.put(tagTypeno, tagCount); // accumulates in case of tab count > 1
                    }
                }
                
                if (log.isTraceEnabled()) {
                    log.trace("doExecute: entTypeno " + entTypeno + ", CommonTaskCriteria=" + commonCriteria);
                }
                // The executor is expected to return exactly one row. An empty list throws
                // IndexOutOfBoundsException here, and a null element fails on unboxing.
                long tskCount = taskCountLogic.getTaskCounts().get(0);
                if (log.isTraceEnabled())
                    log.trace("doExecute: entTypeno " + entTypeno + ": " + tskCount);
                
                // aggregate task counts
                if (tskCounts.containsKey(entTypeno)) // can happen if tab count > 1
                    tskCount += tskCounts.get(entTypeno); // accumulate
                // For type 0 the member and identity totals add up, e.g. 5 member tasks and 3
                // identity tasks give 8. A type whose criteria were all null gets no entry.
                tskCounts.put(entTypeno, tskCount); // accumulates in case of tab count > 1
                
            } while (tabCnt < 2);
        }
        
        // add results to output arguments
        if (log.isDebugEnabled()) log.debug("doExecute: " + result);
        ixn.setResultArgsExt(result);
    }
    
    /**
     * Per-table counting strategy. Each subclass binds one extension table's task-count and
     * tag-count queries on the executor.
     */
    private static abstract class TaskCountLogic 
        extends BaseTaskLogic<IxnTskSearchCountLogicExecutor> {

        public TaskCountLogic(IxnTskSearchCountLogicExecutor exec, CommonTaskCriteria search) {
            super(exec, search);
        }
        
        public abstract List<Long> getTaskCounts();
        public abstract List<CompositeTagCount> getTagCounts();
    }
    
    private static class MemXtsdkCountLogic extends TaskCountLogic {
        
        public MemXtsdkCountLogic(IxnTskSearchCountLogicExecutor exec, CommonTaskCriteria search) {
            super(exec, search);
        }
        
        @Override
        public List<Long> getTaskCounts() {
            return getExecutor().getMemXtskCounts(getCommonTaskCriteria());
        }
        
        @Override
        public List<CompositeTagCount> getTagCounts() {
            return getExecutor().getTagCountsWithMemXtsk(getCommonTaskCriteria());
        }
    }
    
    private static class IdtXtsdkCountLogic extends TaskCountLogic {
        
        public IdtXtsdkCountLogic(IxnTskSearchCountLogicExecutor exec, CommonTaskCriteria search) {
            super(exec, search);
        }
        
        @Override
        public List<Long> getTaskCounts() {
            return getExecutor().getIdtXtskCounts(getCommonTaskCriteria());
        }
        
        @Override
        public List<CompositeTagCount> getTagCounts() {
            return getExecutor().getTagCountsWithIdtXtsk(getCommonTaskCriteria());
        }
    }
    
    /**
     * Entity extension tables also need the entity type name and number, which the member and
     * identity queries do not take.
     */
    private static class EntXtsdkCountLogic extends TaskCountLogic {
        
        private String entType;
        private int entTypeno;
        
        public EntXtsdkCountLogic(IxnTskSearchCountLogicExecutor exec, CommonTaskCriteria search,
                                    final String entType, final int entTypeno) {
            
            super(exec, search);
            this.entType = entType;
            this.entTypeno = entTypeno;
        }
        
        @Override
        public List<Long> getTaskCounts() {
            return getExecutor().getEntXtskCounts(getCommonTaskCriteria(), getEntType(), getEntTypeno());
        }
        
        @Override
        public List<CompositeTagCount> getTagCounts() {
            return getExecutor().getTagCountsWithEntXtsk(getCommonTaskCriteria(), getEntType(), getEntTypeno());
        }
        
        public String getEntType() { return entType; }
        public int getEntTypeno() { return entTypeno; }
        
        @Override
        public String toString() {
            return super.toString() + 
                " [entType " + getEntType() + "]" + 
                " [entTypeno " + getEntTypeno() + "]";
        }
    }
    
    /**
     * Precondition: argsExt is an Object[] with a TskCountCriteria at index 0. Null, an empty
     * array or another type fails with a NullPointerException, an index exception or a cast
     * exception.
     */
    protected IxnTskSearchCountLogic.Args initArgs(EngineLogicIxnSvc ixn) {
        
        Object[] argsExt = (Object[])ixn.getArgsExt();
        
        IxnTskSearchCountLogic.Args args = new IxnTskSearchCountLogic.Args();
        args.setCriteria((TskCountCriteria)argsExt[0]);
        
        return args;
    }
    
    /** Local IxnTskSearchCount arguments class. */
    protected static class Args {
        private TskCountCriteria criteria = null;

        public TskCountCriteria getCriteria() {
            return this.criteria;
        }

        public void setCriteria(TskCountCriteria criteria) {
            this.criteria = criteria;
        }
    }
}
