/*
 * Runs the task search interaction. It reads a TskSearchCriteria from the first extended argument,
 * then, for each requested entity type plus type 0 (always added), builds common criteria and
 * queries a task extension table through IxnTskSearchLogicExecutor. A counter shared across the
 * entity loop picks the table: the first type in sorted order is queried against the member table
 * and then the identity table, and each later type against the entity table. Each returned
 * composite task is split into its MemHead and task row, filled with descriptors and owner names
 * from the MetadataCache, passed through filterTasks, and stored in a map keyed by entity typeno
 * that becomes the result argument.
 */
package com.cyrelor.hub.task.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.task.orm.executor.BaseCompositeTsk;
import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria;
import com.cyrelor.hub.task.orm.executor.CommonTaskCriteria.TaskType;
import com.cyrelor.hub.task.orm.executor.CompositeEntXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeIdtXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeMemXtsk;
import com.cyrelor.hub.task.orm.executor.IxnTskSearchLogicExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.EntXtsk;
import madison.mpi.GrpHead;
import madison.mpi.IdtXtsk;
import madison.mpi.IxnType;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.MemXtsk;
import madison.mpi.TskSearchCriteria;
import madison.mpi.UsrHead;
import madison.mpi.XtskRow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IxnTskSearchLogic <BR/>
 * *** I.  ESERVICE DETAILS *** <BR/>
 * >> Name: IxnTskSearch <BR/>
 * >> Description: A service to find all tasks that satisfy the specified 
 *                 search criteria. <BR/>
 * *** II. IMPLEMENTATION DETAILS *** <BR/>
 * A. Extended Interaction Arguments <BR/>
 * Required, criteria encapsulates the various types of criteria that must 
 * be evaluated wrt to the Member Extension tables. <BR/>
 * B. Logic <BR/>
 * Queries each task extension table per entity type and collects the
 * matching tasks.
 * 
 */
public class IxnTskSearchLogic extends IxnTskSearchBaseLogic {
    
    public static final String copyright = 
       "Licensed Materials -- Property of Example Vendor\n" + 
       "(c) Copyright Example Vendor 2013, 2014\n" +
       "US Government Users Restricted Rights - " + 
       "Use, duplication or disclosure restricted by GSA ADP Schedule " + 
       "Contract with Example Vendor.";
    
    private static Log log = LogFactory.getLog(IxnTskSearchLogic.class);
    
    /**
     * Returns the base class's delegate type when hasExtArgs finds extended arguments, and
     * IxnType.NATIVE otherwise.
     */
    public IxnType getDelegateIxnType(EngineLogicIxnSvc ixn) {
        
        if (hasExtArgs(ixn)) {
            return super.getDelegateIxnType(ixn);
        }
        
        return IxnType.NATIVE;
    }
    
    @Override
    protected void doExecute(EngineLogicIxnSvc ixn) throws EngineLogicException {
        
        // get IxnTskSearch criteria
        IxnTskSearchLogic.Args args = initArgs(ixn);
        TskSearchCriteria criteria = args.getCriteria();
        if (log.isDebugEnabled()) 
            log.debug("doExecute: " + criteria);
        
        // Decompress the delegate interaction arguments into a standard structure
        // that contains the MetadataCache and operational helpers.
        EngineLogicData eld = new EngineLogicData(ixn);
        
        // obtain the entity types to fetch tasks ids from the criteria
        List<Integer> entTypenos = new ArrayList<Integer>(criteria.getEntTypenos());
        // Adding 0 before sorting means that, when no negative typenos are given, type 0 is the
        // first element and therefore the one that gets the member and identity passes.
        if (!entTypenos.contains(0)) entTypenos.add(0); // we will always process member
        Collections.sort(entTypenos);
        
        // keep track of results for all entities and total tasks retrieved
        MetadataCache cache = eld.getCache();
        Map<Integer, List<MemRow>> ret = new HashMap<Integer, List<MemRow>>();
        // Declared outside the entity loop and never reset, so it is 1 and then 2 during the first
        // entity type and 3 or more afterwards; that is what sends every later type to the entity
        // table.
        int tabCnt = 0;
        int totalTasks = 0;
        // Remaining result budget, shared across entity types; a value of zero or less skips the
        // budget arithmetic after each type.
        int maxResults = criteria.getMaxResults();
        
        // execute the query for each candidate entity
        IxnTskSearchLogicExecutor exec = getPersistenceExecutor(IxnTskSearchLogicExecutor.class);
        for (final int entTypeno: entTypenos) {
            
            // common task criteria properties
            TaskType taskType = null;
            // Type 0 gets a null name; other typenos are resolved to their name through the cache
            // and handed to the entity-table query.
            String entType = (entTypeno == 0) ? null : cache.getEntType(entTypeno).getEntType();
            
            // to accumulate results for entity in multiple iterations
            List<MemRow> memRows = new ArrayList<MemRow>();
            // Rows returned by this type's queries, counted before filtering; used to shrink
            // maxResults once the type is done.
            int queryTasks = 0;
            
            // Trace: first type, tabCnt 1 gives member, 1<2 repeats, tabCnt 2 gives identity, 2<2
            // ends; next type, tabCnt 3 gives entity, 3<2 ends, so each later type gets exactly
            // one pass.
            do { // member and identity tables on the first pass, the entity table afterwards
                
                // determine task extension table to use
                taskType = 
                    (++tabCnt == 1) ? TaskType.MEMBER : 
                        (tabCnt == 2) ? TaskType.IDT : 
                            TaskType.ENTITY;
                
                // common task criteria
                CommonTaskCriteria commonCriteria = 
                    CommonTaskCriteriaBuilder.build(cache, taskType, criteria);
                if (commonCriteria == null) {
                    // At tabCnt 2 or more, break and continue both end the loop because the while
                    // condition is already false; at tabCnt 1, continue still moves on to the
                    // identity table.
                    if (tabCnt > 2) break;
                    continue; // there is no criteria
                }
                
                // execute query to fetch tasks from extension table
                GetTasksLogic<?> getTasksLogic = null;
                if (TaskType.MEMBER.equals(taskType)) {
                    getTasksLogic = new GetMemXtsksLogic(exec, commonCriteria);
                }
                else if (TaskType.IDT.equals(taskType)) {
                    getTasksLogic = new GetIdtXtsksLogic(exec, commonCriteria);
                }
                else {
                    getTasksLogic = new GetEntXtsksLogic(exec, commonCriteria, entType, entTypeno);
                }
                
                // get tasks
                if (log.isTraceEnabled()) {
                    log.trace("doExecute: entTypeno " + entTypeno);
                    if (maxResults > 0)
                        log.trace("doExecute: maxResults " + maxResults);
                }
                // maxResults here is what is left after earlier entity types; within the first
                // type the member and identity queries both receive the same remaining value,
                // since it is only reduced after the do loop.
                List<? extends BaseCompositeTsk<?>> queryResults = 
                    getTasksLogic.getCompositeTasks(maxResults);
                if (log.isTraceEnabled())
                    log.trace("doExecute: entTypeno " + entTypeno + ": " + queryResults.size() + " results");
                
                // collect the MemHeads and task rows
                for (BaseCompositeTsk<?> compositeTask: queryResults) { // >> one per task
                    
                    // The head is added to the list ahead of its task row, which is added at the
                    // end of this iteration, so the list alternates head and task; the task row
                    // also keeps a reference to its head.
                    MemHead memHead = compositeTask.getMemHead();
                    MemRow memRow = (MemRow)compositeTask.getTask();
                    memRow.setMemHead(memHead);
                    memRows.add(memHead);
                    
                    // get the relevant XtskRow
                    XtskRow xtskRow = null;
                    // tabCnt rather than taskType picks the row class: 1 is a member task, 2 an
                    // identity task, anything higher an entity task, matching the table that was
                    // queried.
                    switch (tabCnt) {
                    case 1:
                        xtskRow = (MemXtsk)memRow;
                        break;
                    case 2:
                        xtskRow = (IdtXtsk)memRow;
                        break;
                    default:
                        // set the entity type details on the entity task
                        EntXtsk entXtsk = (EntXtsk)memRow;
                        entXtsk.setEntTypeno(entTypeno);
                        entXtsk.setEntType(entType);
                        CompositeEntXtsk compositeEntXtsk = (CompositeEntXtsk)compositeTask;
                        entXtsk.setEntRecno(compositeEntXtsk.getCurEntRecno());
                        xtskRow = entXtsk;
                        break;
                    }
                    
                    // set descriptors
                    memHead.setSrcCode(cache.getSrcCodeForSrcRecno(memHead.getSrcRecno()));
                    // Source, status and type numbers on the task row are turned into their codes
                    // through the cache.
                    xtskRow.setSrcCode(cache.getSrcCodeForSrcRecno(xtskRow.getSrcRecno()));
                    xtskRow.setTskStat(cache.getTskStatForTskStatno(xtskRow.getTskStatno()));
                    xtskRow.setTskType(cache.getTskTypeForTskTypeno(xtskRow.getTskTypeno()));
                    
                    // set owner names
                    switch (getOwnerTypeChar(xtskRow)) {
                    // 'G' owners are named by group name and 'U' owners by user login; any other
                    // char, including the 0 for a missing type, leaves the name unset, and a recno
                    // the cache does not know yields a null name.
                    case 'G':
                        final GrpHead grpHead = cache.getGrpHeadForGrpRecno(xtskRow.getOwnerRecno());
                        xtskRow.setOwnerName(grpHead != null ? grpHead.getGrpName() : null);
                        break;
                    case 'U':
                        final UsrHead usrHead = cache.getUsrHeadForUsrRecno(xtskRow.getOwnerRecno());
                        xtskRow.setOwnerName(usrHead != null ? usrHead.getUsrLogin() : null);
                        break;
                    }
                    
                    // set prev owner names
                    switch (getPrevOwnerTypeChar(xtskRow)) {
                    // Same resolution as for the current owner, applied to the previous owner
                    // fields.
                    case 'G':
                        final GrpHead grpHead = cache.getGrpHeadForGrpRecno(xtskRow.getPrevOwnerRecno());
                        xtskRow.setPrevOwnerName(grpHead != null ? grpHead.getGrpName() : null);
                        break;
                    case 'U':
                        final UsrHead usrHead = cache.getUsrHeadForUsrRecno(xtskRow.getPrevOwnerRecno());
                        xtskRow.setPrevOwnerName(usrHead != null ? usrHead.getUsrLogin() : null);
                        break;
                    }
                    
                    // add task
                    memRows.add(memRow);
                }
                
                queryTasks += queryResults.size(); // counted before the security filter
                totalTasks +=  queryResults.size(); // all processed tasks that matched query, security has nothing to do with it
                
            } while (tabCnt < 2);
            
            // apply security filter
            memRows = filterTasks(eld, memRows, maxResults);
            
            // add MemRows for this entity type
            ret.put(entTypeno, memRows);
            
            // don't exceed max results
            if (maxResults > 0) {
                // Example: maxResults 100 and the first type fetches 60, leaving 40; if the next
                // type fetches 45 the budget becomes -5 and the loop stops, so later typenos get
                // no entry in the result map.
                maxResults -= queryTasks;
                if (maxResults <= 0) {
                    break;
                }
            }
        }
        
        if (log.isDebugEnabled()) 
            log.debug("doExecute: totalTasks = " + totalTasks);
        
        // The timer records the total across all tables before filtering.
        if (isTimerEnabled()) {
            ixn.setTimerData("TASKS=" + totalTasks);
        }
        
        // add MemRows to output arguments
        ixn.setResultArgsExt(ret);
    }
    
    /**
     * Holds the executor and common criteria through BaseTaskLogic; each subclass only chooses
     * which executor query to run, so doExecute can treat the three tables alike.
     */
    private static abstract class GetTasksLogic<T extends BaseCompositeTsk<?>> 
        extends BaseTaskLogic<IxnTskSearchLogicExecutor> {

        public GetTasksLogic(IxnTskSearchLogicExecutor exec, CommonTaskCriteria search) {
            super(exec, search);
        }
        
        /**
         * Returns one composite (head plus task row) per matching task, with maxResults passed to
         * the executor.
         */
        public abstract List<T> getCompositeTasks(int maxResults);
    }
    
    private static class GetMemXtsksLogic extends GetTasksLogic<CompositeMemXtsk> {
        
        public GetMemXtsksLogic(IxnTskSearchLogicExecutor exec, CommonTaskCriteria search) {
            super(exec, search);
        }
        
        @Override
        public List<CompositeMemXtsk> getCompositeTasks(int maxResults) {
            return getExecutor().getMemXtsks(getCommonTaskCriteria(), maxResults);
        }
    }
    
    private static class GetIdtXtsksLogic extends GetTasksLogic<CompositeIdtXtsk> {
        
        public GetIdtXtsksLogic(IxnTskSearchLogicExecutor exec, CommonTaskCriteria search) {
            super(exec, search);
        }
        
        @Override
        public List<CompositeIdtXtsk> getCompositeTasks(int maxResults) {
            return getExecutor().getIdtXtsks(getCommonTaskCriteria(), maxResults);
        }
    }
    
    /**
     * The entity-table variant also carries the entity type name and typeno, which the entity
     * query needs.
     */
    private static class GetEntXtsksLogic extends GetTasksLogic<CompositeEntXtsk> {
        
        private String entType;
        private int entTypeno;
        
        public GetEntXtsksLogic(IxnTskSearchLogicExecutor exec, CommonTaskCriteria search,
                                    final String entType, final int entTypeno) {
            
            super(exec, search);
            this.entType = entType;
            this.entTypeno = entTypeno;
        }
        
        @Override
        public List<CompositeEntXtsk>  getCompositeTasks(int maxResults) {
            return getExecutor().getEntXtsks(getCommonTaskCriteria(), getEntType(), getEntTypeno(), maxResults);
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
     * True whenever getArgsExt is non-null, whatever it contains.
     */
    protected boolean hasExtArgs(EngineLogicIxnSvc ixn) {
        
        if (ixn.getArgsExt() != null) return true;
        
        return false;
    }
    
    /**
     * Expects getArgsExt to be an Object[] whose first element is a TskSearchCriteria; another
     * shape throws ClassCastException or ArrayIndexOutOfBoundsException.
     */
    protected IxnTskSearchLogic.Args initArgs(EngineLogicIxnSvc ixn) {
        
        Object[] argsExt = (Object[])ixn.getArgsExt();
        
        IxnTskSearchLogic.Args args = new IxnTskSearchLogic.Args();
        args.setCriteria((TskSearchCriteria)argsExt[0]);
        
        return args;
    }
    
    /**
     * Reduces the owner type to its first char, returning char 0 for null or empty so the caller's
     * switch matches no case.
     */
    private char getOwnerTypeChar(XtskRow xtskRow) {
    	String ownerTypeStr = xtskRow.getOwnerType();
    	if (ownerTypeStr != null && ownerTypeStr.length() > 0) {
    		return ownerTypeStr.charAt(0);
    	}
    	return 0;
    }
    
    /**
     * Same reduction for the previous owner type.
     */
    private char getPrevOwnerTypeChar(XtskRow xtskRow) {
    	String prevOwnerTypeStr = xtskRow.getPrevOwnerType();
    	if (prevOwnerTypeStr != null && prevOwnerTypeStr.length() > 0) {
    		return prevOwnerTypeStr.charAt(0);
    	}
    	return 0;
    }
    
    /** Local IxnTskSearch arguments class. */
    protected static class Args {
        
        /**
         * Set by initArgs; null until then.
         */
        private TskSearchCriteria criteria = null;
        
        public TskSearchCriteria getCriteria() {
            return this.criteria;
        }
        
        public void setCriteria(TskSearchCriteria criteria) {
            this.criteria = criteria;
        }
    }
}
