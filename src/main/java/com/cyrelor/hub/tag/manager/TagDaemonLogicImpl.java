package com.cyrelor.hub.tag.manager;

import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.model.TagMonitor;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.evaluator.context.EntXtskWrapper;
import com.cyrelor.hub.rule.evaluator.context.IdtXtskWrapper;
import com.cyrelor.hub.rule.evaluator.context.MemXtskWrapper;
import com.cyrelor.hub.rule.evaluator.context.TaskWrapper;
import com.cyrelor.hub.tag.orm.executor.TagDaemonExecutor;
import com.cyrelor.hub.tag.orm.executor.TagMonitorExecutor;
import com.cyrelor.hub.tag.service.TagService;
import com.cyrelor.hub.task.orm.executor.CompositeEntXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeIdtXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeMemXtsk;
import com.cyrelor.orm.PersistenceUtils;
import com.cyrelor.orm.criteria.DefaultValueCriteria;
import com.cyrelor.orm.executor.AudHeadExecutor;
import com.cyrelor.orm.executor.DatabaseCommonExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.AudHead;
import madison.mpi.Context;
import madison.mpi.EntXtsk;
import madison.mpi.IdtXtsk;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.MemHead;
import madison.mpi.MemXtsk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logic to handle TagDaemon database operations.
 */
public class TagDaemonLogicImpl extends BaseLogic implements TagDaemonLogic {

    public static final String copyright =
        "Licensed Materials -- Property of Example Vendor\n" +
        "(c) Copyright Example Vendor 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or " +
        "disclosure restricted by GSA ADP Schedule Contract with " +
        "Example Vendor.";

    private static final Log log = LogFactory.getLog(TagDaemonLogicImpl.class);
    
    private TagEngine tagEngine;
    private TagService tagService;

    /**
     * The tag manager engine used to process the TaskWrappers.
     * @param tagEngine
     */
    public void setTagEngine(TagEngine tagEngine) {
        this.tagEngine = tagEngine;
    }

    public TagEngine getTagEngine() {
        return tagEngine;
    }

    /**
     * The tag service used to delete the tags of removed TagTypes.
     * @param tagService
     */
    public void setTagService(TagService tagService) {
        this.tagService = tagService;
    }

    public TagService getTagService() {
        return tagService;
    }

    /**
     * Read in all TagMonitor rows.
     * @return map of TagType number to TagMonitor
     */
    protected Map<Integer, TagMonitor> readAllTagMonitors() {
        TagMonitorExecutor executor = getPersistenceExecutor(TagMonitorExecutor.class);
        List<TagMonitor> tagMonitors = executor.listAll();
        // The result is a mutable HashMap because the refresh removes entries through its key set.
        // A duplicate tagTypeno would keep the last row read.
        Map<Integer, TagMonitor> ret = new HashMap<Integer, TagMonitor>();
        for (TagMonitor tagMonitor : tagMonitors) {
            ret.put(tagMonitor.getTagTypeno(), tagMonitor);
        }
        return ret;
    }

    /**
     * Add TagMonitor rows. 
     * @param cache current metadata cache
     * @param tagTypenos collection of tagTypenos to add TagMonitor rows for
     */
    protected void addTagMonitors(MetadataCache cache, Collection<Integer> tagTypenos) {
        // Empty input writes neither monitor rows nor an audit row.
        if (tagTypenos.isEmpty()) {
            log.error("executeAddTagMonitors: empty tagTypenos argument");
            return;
        }
        try {
            if (log.isDebugEnabled()) {
                log.debug("Adding TagMonitors for tagTypenos " + tagTypenos);
            }
            TagMonitorExecutor executor = getPersistenceExecutor(TagMonitorExecutor.class);
            // Create TagMonitors for the given TagTypes
            IxnHead ixnHead = cache.getIxnHead(IxnType.TAGENGINE.toString());
            // An audit level of 0 means no audit. The new monitor rows then carry no caud or maud
            // recno, and no AudHead row is written.
            AudHead audHead = (ixnHead.getAudLevel() == 0) ? null : newAudHead(cache.getUsrHeadForUsrRecno(1), ixnHead);
        
            for (Integer tagTypeno : tagTypenos) {
                TagMonitor tagMonitor = new TagMonitor();
                tagMonitor.setTagTypeno(tagTypeno);
                if (audHead != null) {
                    tagMonitor.setCaudRecno(audHead.getAudRecno());
                    tagMonitor.setMaudRecno(audHead.getAudRecno());
                }
                executor.create(tagMonitor);
                if (log.isDebugEnabled()) {
                    log.debug("Added TagMonitor " + tagMonitor);
                }
            }
            // The AudHead row is written once, after all the monitors that refer to its audRecno.
            if (audHead != null) {
                AudHeadExecutor audHeadExecutor = getPersistenceExecutor(AudHeadExecutor.class);
                audHeadExecutor.create(audHead);
            }
        }
        catch (Throwable t) {
            // Any failure is logged and not rethrown. The refresh continues, and the missing rows
            // are added again on a later refresh, when they are still absent.
            log.error("executeAddTagMonitors", t);
        }
    }

    /**
     * Delete TagMonitor rows and Tag rows. 
     * @param tagTypenos list of tag type numbers to delete TagRuntime for
     */
    protected void deleteTagRuntime(Collection<Integer> tagTypenos) {
        // This is created before the try so the finally block can log audit data even on an early
        // return or a failure.
        TagAuditData auditData = new TagAuditData();
        try {
            if (log.isDebugEnabled()) {
                log.debug("Deleting tagTypenos: " + tagTypenos);
            }

            // Returning here still runs the finally block, so logAudit sees an empty TagAuditData.
            if (tagTypenos.isEmpty()) {
                return;
            }

            DefaultValueCriteria criteria = new DefaultValueCriteria(TagMonitor.class, false);
            criteria.addConjunction("tagtypeno", tagTypenos);
            TagMonitorExecutor executor = getPersistenceExecutor(TagMonitorExecutor.class, true);
            int count = executor.deleteWithCriteria(criteria);
            if (log.isDebugEnabled()) {
                log.debug(count + " tagMonitor rows deleted");
            }
            // TagMonitor rows are deleted first, then the Tag rows for the same TagTypes. A
            // failure in either step is only logged.
            getTagService().deleteTags(auditData, tagTypenos);            
       }
        catch (Throwable t) {
            log.error("unable to delete tagTypenos " + tagTypenos, t);
        }
        finally {
            logAudit(auditData);
        }
    }

    /**
     * Add TagMonitor rows and dynamically refresh the TagDaemons active list.<br>
     * Sequence:
     * <ol>
     * <li>Get in-memory list of all active TagTypes
     * <li>Syncronize 'activeList' with what is in the current list of TagTypes
     * <li>Add TagMonitor rows for all active TagTypes that are missing them
     * <li>Delete TagMonitor rows and TagRuntime data for all TagTypes no longer active
     * </ol>
     */
    @Override
    public void executeRefreshTagMonitors(
        MetadataCache cache, TagDaemonLogic tagDaemonLogic, Context context, 
        int chunkSize, long inactiveSleep, Collection<TagDaemon> activeList) {
        // lock the TagMon table
        DatabaseCommonExecutor executor = getPersistenceExecutor(DatabaseCommonExecutor.class, true);        
        // The table lock is taken before the monitors are read. Without it, a concurrent refresh
        // could add or delete the same rows between the read and the writes below.
        executor.lockTable(PersistenceUtils.getSegmentTableName("TagMon"));

        // Get the list of active tag types from the cache and syncronize with the active list      
        List<TagTypeBean> tagTypes = new ArrayList<TagTypeBean>(cache.getTagTypeBeans()); 
        // Now get all of the TagMonitor rows 
        Map<Integer, TagMonitor> tagMonitors = readAllTagMonitors();
        // The tagMonitors keys are the ones to be deleted so compute the
        // TagType ids that need to be added as TagMonitors
        List<Integer> tagMonitorsToAdd = new ArrayList<Integer>();
        // This is a live view of the map's keys, not a copy, so the removals in the loop below
        // also drop entries from tagMonitors. After the loop it holds only TagMonitor rows whose
        // TagType is no longer in the cache.
        Collection<Integer> tagTypenosToDelete = tagMonitors.keySet();

        if (log.isTraceEnabled()) {
            log.trace("executeRefreshTagMonitors TagTypes:");
            log.trace(tagTypes);
            log.trace("TagTypeNos to delete:");
            log.trace(tagTypenosToDelete);
        }
                
        for (TagTypeBean tagType : tagTypes) {
            if (log.isDebugEnabled()) {
                log.debug("cacheUpdated: tagType " + tagType.toStringFull());
            }
            int tagTypeno = tagType.getTagTypeno();
            // The int is autoboxed, and the remove below resolves to Collection.remove(Object), so
            // it drops the matching tagTypeno and never treats the value as an index.
            if (!tagTypenosToDelete.contains(tagTypeno)) {
                // need a TagMonitor for this TagType
                tagMonitorsToAdd.add(tagTypeno);
            }
            else {
                // have a TagMonitor for this TagType - don't delete it
                tagTypenosToDelete.remove(tagTypeno);
            }
            // A TagType without rules gets no daemon, but its TagMonitor row is still kept or
            // added above. A failed init also leaves the row in place and only skips the daemon.
            if (tagType.getRulesetBean() != null 
                    && !tagType.getRulesetBean().getRules().isEmpty()) {
                // Active tag type - create new daemon
                TagDaemon tagDaemon = new TagDaemon(cache, tagType, tagDaemonLogic, context, chunkSize, inactiveSleep);
                try {
                    tagDaemon.init();
                    activeList.add(tagDaemon);
                }
                catch (RuleException re) {
                    log.error("cacheUpdated: unable to initalize tagType " + tagType.toStringFull(), re);
                }
            } else {
            	if(log.isTraceEnabled()) {
            		log.trace("No TagDaemon created for TagType " + tagType.getTagType() + ", since the TagType does not have any rules.");
            	}
            }
        }
        // Missing rows are added before stale ones are deleted. Both lists are computed entirely
        // from the snapshot taken under the table lock.
        if (!tagMonitorsToAdd.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("adding TagMonitor rows for tagTypenos " + tagMonitorsToAdd);
            }
            // these are missing TagMonitors 
            addTagMonitors(cache, tagMonitorsToAdd);
        }
        if (!tagTypenosToDelete.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("deleting TagRuntime for tagTypenos: " + tagTypenosToDelete);
            }
            // these are to be deleted
            deleteTagRuntime(tagTypenosToDelete);
        }        
    }

    /**
     * Processes TagDaemons to tag members. The process is:
     * <ol>
     * <li>Read new tasks (Mem, Ent, Idt) from the database.
     * <li>Create task wrappers.
     * <li>Pass the task wrappers to the TagEngine.
     * <li>Update the TagMonitor row.
     * </ol>
     */
    @Override
    public void execute(TagDaemon tagD) {
        TagData tagData = tagD.getTagData();

        // Instantiate TagDaemonExecutor to handle custom queries
        TagDaemonExecutor tdExecutor = getPersistenceExecutor(TagDaemonExecutor.class);

        // Entity type values set on each EntXtsk
        String entType = tagD.getTagType().getEntType();
        int entTypeno = tagD.getTagData().getEntTypeno();
        
        if (log.isTraceEnabled()) {
            log.trace("locking TagMonitor row for TagType '" 
                + tagD.getTagType().getTagType() + "'");
        }
        // Get the TagMonitor row for this tag type with a lock on the row
        TagMonitorExecutor monitorExecutor = getPersistenceExecutor(TagMonitorExecutor.class);
        TagMonitor key = new TagMonitor();
        key.setTagTypeno(tagD.getTagType().getTagTypeno());
        // The row lock is taken before any tasks are read, so two daemons for the same TagType
        // cannot read and advance the same watermarks at once. The update at the end writes back
        // this same locked row.
        TagMonitor tagMonitor = monitorExecutor.getWithLock(key);
        if (log.isTraceEnabled()) {
            log.trace("acquired lock on TagMonitor row for TagType '" 
                + tagD.getTagType().getTagType() + "'");
        }
        // A missing monitor row reports zero work rather than failing, so the caller can go on to
        // the next daemon.
        if (tagMonitor == null) {
            // Cannot find current record, go process next 
            log.error("unable to find existing TagMonitor row for TagType '" 
                + tagD.getTagType().getTagType() + "', tagTypeno '" 
                + tagD.getTagType().getTagTypeno());
            // Zero work is reported because no tasks were read for this TagType.
            tagD.setWorkDone(0);
            return;
        }

        long lastMemTskMemRecno = tagMonitor.getMemTskMemRecno();
        long maxMemTskMaudRecno = tagMonitor.getMemTskMaudRecno();
        long lastMemMemMemRecno = tagMonitor.getMemMemMemRecno();
        long maxMemMemMaudRecno = tagMonitor.getMemMemMaudRecno();
        long lastEntTskMemRecno = tagMonitor.getEntTskMemRecno();
        long maxEntTskMaudRecno = tagMonitor.getEntTskMaudRecno();
        long lastEntMemMemRecno = tagMonitor.getEntMemMemRecno();
        long maxEntMemMaudRecno = tagMonitor.getEntMemMaudRecno();
        long lastIdtTskTskRecno = tagMonitor.getIdtTskTskRecno();
        long maxIdtTskMaudRecno = tagMonitor.getIdtTskMaudRecno();
        long lastIdtMemTskRecno = tagMonitor.getIdtMemTskRecno();
        long maxIdtMemMaudRecno = tagMonitor.getIdtMemMaudRecno();
        if (log.isDebugEnabled()) {
            log.debug(
            "\n lastMemTskMemRecno = " + lastMemTskMemRecno +
            "\n maxMemTskMaudRecno = " + maxMemTskMaudRecno +
            "\n lastMemMemMemRecno = " + lastMemMemMemRecno +
            "\n maxMemMemMaudRecno = " + maxMemMemMaudRecno +
            "\n lastEntTskMemRecno = " + lastEntTskMemRecno +
            "\n maxEntTskMaudRecno = " + maxEntTskMaudRecno +
            "\n lastEntMemMemRecno = " + lastEntMemMemRecno +
            "\n maxEntMemMaudRecno = " + maxEntMemMaudRecno +
            "\n lastIdtTskTskRecno = " + lastIdtTskTskRecno +
            "\n maxIdtTskMaudRecno = " + maxIdtTskMaudRecno +
            "\n lastIdtMemTskRecno = " + lastIdtMemTskRecno +
            "\n maxIdtMemMaudRecno = " + maxIdtMemMaudRecno);
        }

        // Track the list of task objects to process.
        List<TaskWrapper<?>> taskWrappers = new ArrayList<TaskWrapper<?>>();

        // ********************************* MemXtsk
        // If the rules evaluate any member attributes,
        // we have to query the MemXtsk and MemHead tables.
        List<CompositeMemXtsk> compositeMemXtsks = tdExecutor.getMemXtsks(
            tagD.getChunkSize(), 
            tagData.isHasMemberAttributeRules(),
            tagMonitor.getMemTskMaudRecno(),
            tagMonitor.getMemTskMemRecno(),
            tagMonitor.getMemMemMaudRecno(),
            tagMonitor.getMemMemMemRecno(),
            TagDaemon.PARAM_FIRST_SYSTEM_TSKTYPENO_VALUE
            );
        // If we are only evaluating task changes, then the logic is simpler. 
        if (tagData.isHasMemberAttributeRules() == false) {
            // With no member attributes in the rules, we can just use TaskWrapper:Mem
            // as both the Member and the Task.
            for (CompositeMemXtsk compositeMemXtsk : compositeMemXtsks) {
                MemXtsk memXtsk = compositeMemXtsk.getTask();
                // Without member attribute rules the task and member watermarks are kept equal.
                // The memRecno is taken from the last row whatever its maudRecno, so the row order
                // returned by getMemXtsks is what makes the pair a valid resume point.
                maxMemTskMaudRecno = maxMemMemMaudRecno = Math.max(memXtsk.getMaudRecno(), maxMemTskMaudRecno);
                lastMemTskMemRecno = lastMemMemMemRecno = memXtsk.getMemRecno();
                taskWrappers.add(new MemXtskWrapper(memXtsk));
            }
        }
        // Otherwise, the logic is more complex because each CompositeMemXtsk contains
        // both the task and required member attributes.
        else {
            // With member attributes, we have to evaluate both the TaskWrapper:Mem 
            // and the MemHead separately.
            for (CompositeMemXtsk compositeMemXtsk : compositeMemXtsks) {
                MemXtsk memXtsk = compositeMemXtsk.getTask();
                MemHead memHead = compositeMemXtsk.getMemHead();
                
                // The (maudRecno, memRecno) pair is the resume point for the next run. For
                // example, starting at max 4 with rows (maud 5, mem 10), (7, 3) and (7, 8) gives
                // max 7 and last mem 8. The third row still updates last mem because 7 >= 7.
                if (memXtsk.getMaudRecno() >= maxMemTskMaudRecno) {
                    // >= since several rows may share the same maudRecno
                    lastMemTskMemRecno = memXtsk.getMemRecno();
                }
                maxMemTskMaudRecno = Math.max(memXtsk.getMaudRecno(), maxMemTskMaudRecno);
                
                if (memHead.getMaudRecno() >= maxMemMemMaudRecno) {
                    lastMemMemMemRecno = memHead.getMemRecno();
                }
                maxMemMemMaudRecno = Math.max(memHead.getMaudRecno(), maxMemMemMaudRecno);
                
                taskWrappers.add(new MemXtskWrapper(memXtsk));
            }
        }

        // ********************************* EntXtsk
        // If the rules evaluate any member attributes,
        // we have to query the EntXtsk and MemHead tables.
        List<CompositeEntXtsk> compositeEntXtsks = tdExecutor.getEntXtsks(
            tagD.getTagType().getEntType(),
            tagD.getChunkSize(), 
            tagData.isHasMemberAttributeRules(),
            tagMonitor.getEntTskMaudRecno(),
            tagMonitor.getEntTskMemRecno(),
            tagMonitor.getEntMemMaudRecno(),
            tagMonitor.getEntMemMemRecno(),
            TagDaemon.PARAM_FIRST_SYSTEM_TSKTYPENO_VALUE
            );
        // If we are only evaluating task changes, then the logic is simpler. 
        if (tagData.isHasMemberAttributeRules() == false) {
            // With no member attributes in the rules, we can just use TaskWrapper:Ent
            // as both the Member and the Task.
            for (CompositeEntXtsk compositeEntXtsk : compositeEntXtsks) {
                EntXtsk entXtsk = compositeEntXtsk.getTask();
                maxEntTskMaudRecno = maxEntMemMaudRecno = Math.max(entXtsk.getMaudRecno(), maxEntTskMaudRecno);
                lastEntTskMemRecno = lastEntMemMemRecno = entXtsk.getMemRecno();
                // Every EntXtsk gets the daemon's entity type, so all Ent wrappers in this run
                // share it.
                entXtsk.setEntType(entType);
                entXtsk.setEntTypeno(entTypeno);
                taskWrappers.add(new EntXtskWrapper(entXtsk));
            }
        }
        // Otherwise, the logic is more complex because each CompositeEntXtsk contains
        // both the task and required member attributes.
        else {
            // With member attributes, we have to evaluate both the TaskWrapper:Ent 
            // and the MemHead separately.
            for (CompositeEntXtsk compositeEntXtsk : compositeEntXtsks) {
                EntXtsk entXtsk = compositeEntXtsk.getTask();
                MemHead memHead = compositeEntXtsk.getMemHead();
                
                if (entXtsk.getMaudRecno() >= maxEntTskMaudRecno) {
                    // >= since several rows may share the same maudRecno
                    lastEntTskMemRecno = entXtsk.getMemRecno();
                }
                maxEntTskMaudRecno = Math.max(entXtsk.getMaudRecno(), maxEntTskMaudRecno);
                
                if (memHead.getMaudRecno() >= maxEntMemMaudRecno) {
                    lastEntMemMemRecno = memHead.getMemRecno();
                }
                maxEntMemMaudRecno = Math.max(memHead.getMaudRecno(), maxEntMemMaudRecno);
                
                entXtsk.setEntType(entType);
                entXtsk.setEntTypeno(entTypeno);
                taskWrappers.add(new EntXtskWrapper(entXtsk));
            }
        }

        // ********************************* IdtXtsk
        // IdtXtsk rows are tracked by tskRecno rather than memRecno.
        List<CompositeIdtXtsk> compositeIdtXtsks = tdExecutor.getIdtXtsks(
            tagD.getChunkSize(), 
            tagData.isHasMemberAttributeRules(),
            tagMonitor.getIdtTskMaudRecno(),
            tagMonitor.getIdtTskTskRecno(),
            tagMonitor.getIdtMemMaudRecno(),
            tagMonitor.getIdtMemTskRecno()
            );
        // If we are only evaluating task changes, then the logic is simpler. 
        if (tagData.isHasMemberAttributeRules() == false) {
            // With no member attributes in the rules, we can just use TaskWrapper:Idt
            // as both the Member and the Task.
            for (CompositeIdtXtsk compositeIdtXtsk : compositeIdtXtsks) {
                IdtXtsk idtXtsk = compositeIdtXtsk.getTask();
                // The tskRecno count from the query is passed to the wrapper along with the task.
                Number idtxtskCount = compositeIdtXtsk.getTskRecnoCount();
                maxIdtTskMaudRecno = maxIdtMemMaudRecno = Math.max(idtXtsk.getMaudRecno(), maxIdtTskMaudRecno);
                lastIdtTskTskRecno = lastIdtMemTskRecno = idtXtsk.getTskRecno();
                taskWrappers.add(new IdtXtskWrapper(idtXtsk, idtxtskCount));
            }
        }
        // Otherwise, the logic is more complex because each CompositeIdtXtsk contains
        // both the task and required member attributes.
        else {
            // With member attributes, we have to evaluate both the TaskWrapper:Idt 
            // and the MemHead separately.
            for (CompositeIdtXtsk compositeIdtXtsk : compositeIdtXtsks) {
                IdtXtsk idtXtsk = compositeIdtXtsk.getTask();
                Number idtxtskCount = compositeIdtXtsk.getTskRecnoCount();
                MemHead memHead = compositeIdtXtsk.getMemHead();
                
                if (idtXtsk.getMaudRecno() >= maxIdtTskMaudRecno) {
                    // >= since several rows may share the same maudRecno
                    lastIdtTskTskRecno = idtXtsk.getTskRecno();
                }
                maxIdtTskMaudRecno = Math.max(idtXtsk.getMaudRecno(), maxIdtTskMaudRecno);
                
                if (memHead.getMaudRecno() >= maxIdtMemMaudRecno) {
                    // The member-side Idt cursor stores the task's tskRecno, not the MemHead's
                    // memRecno, matching the tskRecno-based tracking of Idt rows.
                    lastIdtMemTskRecno = idtXtsk.getTskRecno();
                }
                maxIdtMemMaudRecno = Math.max(memHead.getMaudRecno(), maxIdtMemMaudRecno);
                
                taskWrappers.add(new IdtXtskWrapper(idtXtsk, idtxtskCount));
            }
        }

        // Finish Up 
        if (taskWrappers.isEmpty()) {
            if (log.isTraceEnabled()) {
                log.trace("0 TaskWrappers found");
            }
            // no tasks
            tagD.setWorkDone(0);
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("tagType [" + tagD.getTagType().getTagType() + "] "
                + taskWrappers.size() + " TaskWrappers found");
            log.debug("tagMonitor before processing: " + tagMonitor.toString());
        }

        // at this point we have all the data required to run the TagEngine

        // Update for aud records
        AudHead audHead = (tagData.getIxnHead().getAudLevel() == 0) 
            ? null : newAudHead( tagData.getUsrHead(), tagData.getIxnHead());
        // The audit head must be on tagData before the engine runs so the rows it writes can refer
        // to it. It is null when the interaction's audit level is 0.
        tagData.setAudHead(audHead);
        
        // The new watermarks are only set in memory here. They reach the database at the final
        // update, which runs only if the engine returns normally. If the engine throws, the next
        // run re-reads the same tasks.
        tagMonitor.setMemTskMaudRecno(maxMemTskMaudRecno);
        tagMonitor.setMemTskMemRecno(lastMemTskMemRecno);
        tagMonitor.setMemMemMaudRecno(maxMemMemMaudRecno);
        tagMonitor.setMemMemMemRecno(lastMemMemMemRecno);
        tagMonitor.setEntTskMaudRecno(maxEntTskMaudRecno);
        tagMonitor.setEntTskMemRecno(lastEntTskMemRecno);
        tagMonitor.setEntMemMaudRecno(maxEntMemMaudRecno);
        tagMonitor.setEntMemMemRecno(lastEntMemMemRecno);
        tagMonitor.setIdtTskMaudRecno(maxIdtTskMaudRecno);
        tagMonitor.setIdtTskTskRecno(lastIdtTskTskRecno);
        tagMonitor.setIdtMemMaudRecno(maxIdtMemMaudRecno);
        tagMonitor.setIdtMemTskRecno(lastIdtMemTskRecno);
        
        if (log.isDebugEnabled()) {
            log.debug("tagMonitor after processing: " + tagMonitor.toString());
        }

        // In trace mode, dump the TaskWrappers.
        if (log.isTraceEnabled()) {
            for (TaskWrapper<?> taskWrapper : taskWrappers) {
                log.trace(taskWrapper);
            }
        }
        // Pass TaskWrappers to the engine for further processing, such as rule evaluation and tagging the member.
        tagData.setTasks(taskWrappers);
        // The audit data is logged even when the engine throws. The exception then propagates, and
        // neither the AudHead nor the TagMonitor update is written.
        try {
            tagEngine.execute(tagData);            
        }
        finally {
            logAudit(tagData);
        }

        // Persist the audit head only if auditing is enabled
        if (audHead != null) {
            AudHeadExecutor audHeadExecutor = getPersistenceExecutor(AudHeadExecutor.class);
            audHeadExecutor.create(audHead);
            tagMonitor.setMaudRecno(audHead.getAudRecno());
        }
                
        // Now update the TagMonitor row that we locked at the beginning 
        TagMonitorExecutor updateExecutor = getPersistenceExecutor(TagMonitorExecutor.class);
        updateExecutor.update(tagMonitor);
        // Each of the three queries is limited to the chunk size, so with a chunk size of 100 this
        // can be as high as 300.
        tagD.setWorkDone(taskWrappers.size());              
    }

}
