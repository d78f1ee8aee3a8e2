/*
 * Decides, for each task in a TagData batch, whether a tag of the batch's tag type belongs on it,
 * and brings the stored tags into line with that decision. execute sorts task keys by task kind
 * and gathers member head rows: only each task's own member, or related members found through
 * getRelatedMembersForTask when the tag type uses related members. getMemRowsForTasks then fetches
 * attribute rows for all gathered heads in a single member get. Each task's rule context is built
 * from those rows and evaluated by the rule engine, and new tags are saved while failing active
 * tags are deleted. Both the rule engine and the tag service must be set before execute runs.
 */
package com.cyrelor.hub.tag.manager;

import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.rule.RuleEngine;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.evaluator.context.MemRowRuleContext;
import com.cyrelor.hub.rule.evaluator.context.TaskWrapper;
import com.cyrelor.hub.tag.service.TagService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.Context;
import madison.mpi.EntType;
import madison.mpi.EntXtsk;
import madison.mpi.GetType;
import madison.mpi.IdtXtsk;
import madison.mpi.IxnMemGet;
import madison.mpi.IxnTskGet;
import madison.mpi.KeyType;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.MemXtsk;
import madison.mpi.RowIterator;
import madison.mpi.Tag;
import madison.mpi.XtskRow;
import madison.util.ClassTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TagEngine {
    public static final String copyright = "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright IBM Corp. 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final Log log = LogFactory.getLog(TagEngine.class);

    /**
     * Any negative value turns the related-member limit off, because both limit checks in execute
     * first test maxRelatedMembers >= 0.
     */
    public static final int DEFAULT_MAX_RELATED_MEMBERS = -1;

    private RuleEngine ruleEngine = null;
    private TagService tagService = null;
    /**
     * The limit is checked twice per task: against the task's static related count before the task
     * get, and against the fetched count after it. With a limit of 10, a task reporting 12 is
     * never expanded, and only its own MemHead is queued.
     */
    private int maxRelatedMembers = DEFAULT_MAX_RELATED_MEMBERS;

    public void setMaxRelatedMembers(int maxRelatedMembers) {
        this.maxRelatedMembers = maxRelatedMembers;
    }

    /**
     * The order of steps is collect rows, fetch attributes, load existing tags, evaluate every
     * task, delete, then save. Existing tags must be loaded before evaluation so that each outcome
     * can be compared against what is already stored.
     */
    public void execute(TagData tagData) {
        long exeTime = System.currentTimeMillis();
        String entTypeStr = tagData.getTagType().getEntType();
        EntType entType = tagData.getCache().getEntType(entTypeStr);
        String memType = entType.getMemType();
        // The cache's Integer is narrowed with intValue and then widened to long. This value is
        // compared against each source head's memTypeno to filter members.
        long memTypeno = tagData.getCache().getMemTypenoForEntTypeno(entType.getEntTypeno()).intValue();

        if (log.isDebugEnabled()) {
            log.debug("tagType [" + tagData.getTagType().getTagType() + "], " +
                "start execute, " + tagData.getTasks().size() + " tasks");
            log.debug("checking matches for entType, memType, tagTypeno = " +
                entType + ", " + memType + ", " + tagData.getTagType().getTagTypeno());
        }

        if (log.isTraceEnabled()) {
            // Display the memrecno's for the task that will be processed.
            String taskMemRecnoListStr = "";
            String taskTskRecnoListStr = "";
            for (TaskWrapper<?> task : tagData.getTasks()) {
                taskMemRecnoListStr = taskMemRecnoListStr + task.getMemRecno() + ", ";
                taskTskRecnoListStr = taskTskRecnoListStr + task.getTskRecno() + ", ";
            }
            log.trace("task memrecno's being checked: " + taskMemRecnoListStr);
            log.trace("task tskrecno's being checked:" + taskTskRecnoListStr);
        }

        // Queues MemHead rows for the one IxnMemGet call made later. This list is read only when
        // the batch has member attribute rules.
        MemRowList inpMemRows = new MemRowList();

        // Member and entity tasks are keyed by memRecno and identity tasks by tskRecno, matching
        // how getTags is queried below. A task of any other kind lands in none of the three sets.
        Set<Long> memTaskKeys = new HashSet<Long>();
        Set<Long> entTaskKeys = new HashSet<Long>();
        Set<Long> idtTaskKeys = new HashSet<Long>();

        // Keyed by tskRecno, this map gets an entry only when related-member expansion finished
        // under the limit. A missing entry later sends the task through its own member-type check
        // instead.
        Map<Long, List<MemRow>> relatedMemberMap = new HashMap<Long, List<MemRow>>();
        for (TaskWrapper<?> task : tagData.getTasks()) {
            String taskKind = tagData.getCache().getTskKindForTskTypeno(task.getTskTypeno());
            if (taskKind.equals("M")) {
                memTaskKeys.add(task.getMemRecno());
            } else if (taskKind.equals("E")) {
                // EntTask's have the MemRecno for the entity task
                entTaskKeys.add(task.getMemRecno());
            } else if (taskKind.equals("I")) {
                idtTaskKeys.add(task.getTskRecno());
            }

            // When the tag type uses related members but there are neither task-source rules nor
            // member attribute rules, nothing is queued for the task.
            if (tagData.getTagType().isUseRelated()) {
                if (tagData.isHasTskSrcRules() || tagData.isHasMemberAttributeRules()) {
                    // This is the static check, based on the count the task carries. It avoids the
                    // task get entirely for oversized tasks.
                    if (maxRelatedMembers >= 0 && task.getRelatedMembers() > maxRelatedMembers) {
                        log.warn("skip related member retrieval for tag type [" + tagData.getTagType().getTagType() + "], " +
                            "static related member count [" + task.getRelatedMembers() + "] " +
                            "above threshold [" + maxRelatedMembers + "] for task [" + task + "]");
                        // Still fetch the memhead for the task memrecno itself.
                        MemHead memHead = new MemHead(task.getMemRecno());
                        inpMemRows.addRow(memHead);
                    } else {
                        MemRowList relatedMembersMemRowList = getRelatedMembersForTask(task, tagData, memTypeno);
                        if (log.isDebugEnabled()) {
                            log.debug("related member count [" + (relatedMembersMemRowList.size() - 1) + "] " +
                                "for task [" + task + "]");
                        }
                        // The runtime count is the fetched size minus one. With a limit of 5 and 7
                        // rows returned, the count of 6 exceeds it, so only the task's own head is
                        // queued and no map entry is made. The task then falls back to the
                        // own-member-type path.
                        if (maxRelatedMembers >= 0 && (relatedMembersMemRowList.size() - 1) > maxRelatedMembers) {
                            log.warn("skip related member attribute retrieval for tag type [" + tagData.getTagType().getTagType() + "], " +
                                "runtime related member count [" + (relatedMembersMemRowList.size() - 1) + "] " +
                                "above threshold [" + maxRelatedMembers + "] for task [" + task + "]");
                            MemHead memHead = new MemHead(task.getMemRecno());
                            inpMemRows.addRow(memHead);
                        } else {
                            // The filtered list may be empty, for example when the task get fails
                            // or the kind is unknown. The empty list is still stored, and the
                            // evaluation loop skips such a task.
                            inpMemRows.addRows(relatedMembersMemRowList);
                            List<MemRow> relatedMemberList = Arrays.asList(relatedMembersMemRowList.listToArray());

                            if (log.isDebugEnabled()) {
                                log.debug("adding [" + relatedMemberList.size() + "] rows to relatedMemberMap " +
                                    "for tskRecno: [" + task.getTskRecno() + "]");
                            }
                            relatedMemberMap.put(task.getTskRecno(), relatedMemberList);
                        }
                    }
                }
            } else if (tagData.isHasMemberAttributeRules()) {
                // Without related members, a task's own head is queued only when there are
                // attribute rules to feed.
                MemHead memHead = new MemHead(task.getMemRecno());
                inpMemRows.addRow(memHead);
            }
        }

        Map<Long, List<MemRow>> memRowsMap = new HashMap<Long, List<MemRow>>();
        // Groups the fetched rows by memRecno. Each member may have several rows, and every one is
        // appended to that member's list in the order returned, so a later lookup gets all of
        // them.
        if (tagData.isHasMemberAttributeRules()) {
            MemRowList memRowList = getMemRowsForTasks(tagData, inpMemRows);

            RowIterator i = memRowList.rows();
            while (i.hasMoreRows()) {
                MemRow row = (MemRow) i.nextRow();
                long memRecno = row.getMemRecno();

                List<MemRow> memRows = memRowsMap.get(memRecno);
                if (memRows == null) {
                    memRows = new ArrayList<MemRow>();
                    memRowsMap.put(memRecno, memRows);
                }
                memRows.add(row);
            }
        }

        // Member-task keys go under key 0 and entity-task keys under the batch's entTypeno.
        // Identity-task keys are passed to getTags separately.
        Map<Integer, Collection<Long>> tskKeyMap = new HashMap<Integer, Collection<Long>>();
        tskKeyMap.put(Integer.valueOf(0), memTaskKeys);
        tskKeyMap.put(Integer.valueOf(tagData.getEntTypeno()), entTaskKeys);

        List<Tag> existingTags =
            getTagService().getTags(tagData,
                tagData.getTagType().getTagTypeno(), tskKeyMap, idtTaskKeys, null);

        if (log.isDebugEnabled()) {
            log.debug("tagType [" + tagData.getTagType().getTagType() + "], found [" + existingTags.size() + "] existing tags");
        }
        if (log.isTraceEnabled()) {
            log.trace("existing tags tagTypeno, memRecno, entTypeno:");
            for (Tag tag : existingTags) {
                log.trace(tag.getTagTypeno() + ", " + tag.getMemRecno() + ", " + tag.getEntTypeno());
            }
        }

        // Indexed by tskRecno, since evaluation looks tags up per task. If two existing tags share
        // a tskRecno, the one listed later replaces the earlier.
        Map<Long, Tag> tagMap = new HashMap<Long, Tag>();
        for (Tag tag : existingTags) {
            tagMap.put(tag.getTskRecno(), tag);
        }

        List<Tag> tagsToAdd = new ArrayList<Tag>();
        List<Tag> tagsToDelete = new ArrayList<Tag>();

        for (TaskWrapper<?> task : tagData.getTasks()) {
            if (log.isDebugEnabled()) {
                log.debug("Processing task with tskRecno: " + task.getTskRecno());
            }

            // Without related members, the task's own memType must match the tag's memType
            List<MemRow> relatedMemRowList = relatedMemberMap.get(task.getTskRecno());
            // The member-type check only applies when there is no related list, because related
            // heads were already filtered by member type in getRelatedMembersForTask.
            if (relatedMemRowList == null &&
                tagData.getCache().getSrcHead(task.getSrcRecno()).getMemTypeno() != memTypeno) {
                log.trace("task memType not same as tag memType");
                continue;
            }

            List<MemRow> memRows = null;
            // With attribute rules, the context receives the fetched rows of every related member.
            // A member with no fetched rows adds nothing, so memRows can end up empty but not
            // null. Without attribute rules, the related heads themselves are passed in.
            if (tagData.getTagType().isUseRelated() && relatedMemRowList != null) {
                if (log.isTraceEnabled()) {
                    log.trace("related members's used to build RuleContext: " + relatedMemRowList);
                }

                // Filtering MemHeads by memTypeno done in getRelatedMembersForTask
                if (relatedMemRowList.isEmpty()) {
                    log.trace("No related members with memType same as tag memType");
                    continue;
                }

                for (MemRow memRow : relatedMemRowList) {
                    if (memRows == null) {
                        memRows = new ArrayList<MemRow>();
                    }

                    MemHead memHead = (MemHead) memRow;
                    if (tagData.isHasMemberAttributeRules()) {
                        List<MemRow> memRowsForMemHead = memRowsMap.get(memHead.getMemRecno());
                        if (memRowsForMemHead != null) {
                            memRows.addAll(memRowsForMemHead);
                        }
                    } else {
                        memRows.add(memRow);
                    }
                }
            } else if (tagData.isHasMemberAttributeRules()) {
                // Stays null when the fetch returned nothing for this memRecno. When there are no
                // attribute rules, memRows is null for non-related tasks.
                memRows = memRowsMap.get(task.getMemRecno());
            }

            // The context is built even when memRows is null, which leaves it to the rules to
            // handle the case of no rows.
            MemRowRuleContext ruleContext = new MemRowRuleContext(task, memRows);
            Tag tag = tagMap.get(task.getTskRecno());

            if (log.isTraceEnabled()) {
                log.trace("tagType [" + tagData.getTagType().getTagType() + "], process task: " +
                    task + (tag != null ? ", already tagged" : ""));
                log.trace("MemRowRuleContext memrows: " + (memRows == null ? "null memRows" : ""));
                if (memRows != null) {
                    log.trace(getMemRecnoList(memRows));
                }
            }

            try {
                // The rule result and any existing tag give four cases. True with no tag adds one,
                // and true with a tag changes nothing. False with no tag does nothing, and false
                // with a tag deletes it only when its status is "A".
                boolean result = getRuleEngine().evaluate(tagData.getRulesetEvaluator(), ruleContext);
                log.debug("results of rule evaluator: " + result);
                if (result) {
                    if (tag == null) {
                        if (log.isDebugEnabled()) {
                            log.debug("apply tag [" + tagData.getTagType().getTagType() + "] for task " + task);
                        }
                        // The tag is listed before its fields are set, which works because the
                        // list holds the same object.
                        tag = new Tag();
                        tagsToAdd.add(tag);

                        tag.setMemRecno(task.getMemRecno());
                        tag.setEntTypeno(task.getEntTypeno());
                        tag.setTagTypeno(tagData.getTagType().getTagTypeno());
                        tag.setTagStat("A");
                        tag.setTskTypeno(task.getTskTypeno());
                        tag.setTskRecno(task.getTskRecno());
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("tag  [" + tagData.getTagType().getTagType() + "] already exists for task " + task);
                        }
                    }
                } else {
                    if (tag == null) {

                        if (log.isDebugEnabled()) {
                            log.debug("tag [" + tagData.getTagType().getTagType() + "] does not apply for task " + task);
                        }
                    } else {
                        // A tag with any status other than "A" is left in place even though the
                        // rules no longer hold for its task.
                        if ("A".equals(tag.getTagStat())) {

                            if (log.isDebugEnabled()) {
                                log.debug("remove tag [" + tagData.getTagType().getTagType() + "] for task " + task);
                            }
                            tagsToDelete.add(tag);
                        } else {
                            if (log.isDebugEnabled()) {
                                log.debug("cannot remove " + tag.getTagStat() + " tag [" + tagData.getTagType().getTagType() + "] " +
                                    "for task " + task);
                            }
                        }
                    }
                }
            } catch (RuleException e) {
                // Only this task is skipped, with no tag added or removed for it. The remaining
                // tasks are still evaluated.
                log.error("error executing TagEngine", e);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("tagType [" + tagData.getTagType().getTagType() + "], " +
                "delete [" + tagsToDelete.size() + "] tags");
        }

        if (!tagsToDelete.isEmpty()) {
            // Deletion goes by tagRecno, taken from the existing tags that were matched by
            // tskRecno.
            List<Long> tagRecnos = new ArrayList<Long>();
            for (Tag tag : tagsToDelete) {
                tagRecnos.add(Long.valueOf(tag.getTagRecno()));
            }
            getTagService().deleteTags((ServiceData) tagData, tagRecnos);
        }

        if (log.isDebugEnabled()) {
            log.debug("tagType [" + tagData.getTagType().getTagType() + "], " +
                "save [" + tagsToAdd.size() + "] tags");
        }
        if (log.isTraceEnabled()) {
            log.trace("Tags to be added:");
            for (Tag tag : tagsToAdd) {
                log.trace(tag);
            }
        }

        // Runs after the deletes and is called even when tagsToAdd is empty.
        getTagService().saveTags(tagData, tagsToAdd);

        if (log.isDebugEnabled()) {
            log.debug("tagType [" + tagData.getTagType().getTagType() + "], " +
                "end execute, execution time = " + (System.currentTimeMillis() - exeTime));
        }
    }

    /**
     * Return a MemRowList object of MemHead objects containing Tagable member related to the Task
     * supplied.
     *
     * @param task the task whose related members are retrieved
     * @param tagData the tag data
     * @param memTypeno only members of this member type are returned
     *
     * @return the filtered MemHead rows
     */
    private MemRowList getRelatedMembersForTask(TaskWrapper<? extends XtskRow> task, TagData tagData, long memTypeno) {

        if (log.isTraceEnabled()) {
            log.trace("Entity type: " + task.getEntType());
        }

        Context context = tagData.getContext();
        MemRowList outMemRows = new MemRowList();
        // One input row of the task's own kind carries the tskRecno. The segment filter asks for
        // member heads plus that kind's task segment.
        IxnTskGet ixnTskGet = new IxnTskGet(context);
        MemRowList inputRowList = new MemRowList();

        String taskKind =
            tagData.getCache().getTskKindForTskTypeno(task.getTskTypeno());

        if (taskKind.equals("M")) {
            MemXtsk memXtsk = new MemXtsk();
            memXtsk.setTskRecno(task.getTskRecno());
            inputRowList.addRow(memXtsk);
            ixnTskGet.setSegCodeFilter("MEMHEAD,MEMXTSK");
        } else if (taskKind.equals("E")) {
            EntXtsk entXtsk = new EntXtsk();
            entXtsk.setTskRecno(task.getTskRecno());
            inputRowList.addRow(entXtsk);
            ixnTskGet.setSegCodeFilter("MEMHEAD,ENTXTSK");
        } else if (taskKind.equals("I")) {
            IdtXtsk idtXtsk = new IdtXtsk();
            idtXtsk.setTskRecno(task.getTskRecno());
            inputRowList.addRow(idtXtsk);
            ixnTskGet.setSegCodeFilter("MEMHEAD,IDTXTSK");
        } else {
            // For an unknown kind an empty list is returned. In execute its runtime count is minus
            // one, which never passes the limit, so the empty list is stored and the task is
            // skipped.
            log.error("Unknown task type: " + taskKind);
            return outMemRows;
        }

        // Do not filter on any SegAttr
        ixnTskGet.setSegAttrFilter("");

        // Only active members
        ixnTskGet.setRecStatFilter("A");

        // The search is scoped to the task's own entity type, while the member type is filtered
        // afterwards through the source cache.
        ixnTskGet.setEntType(task.getEntType());

        // On failure the error is logged and the code carries on. Whatever outMemRows holds is
        // still filtered, which normally gives an empty result.
        if (!ixnTskGet.execute(inputRowList, outMemRows, GetType.ASMEMBER, KeyType.TSKRECNO)) {
            log.error("TagEngine getRelatedMembersForTask(), error executing IxnTskGet [" +
                ixnTskGet.getErrCode() + " - " + ixnTskGet.getErrText() + "]");
        } else {
            if (log.isDebugEnabled()) {
                log.debug("getRelatedMembersForTask(), for task: " + task.getMemRecno() + ", " +
                    "got [" + outMemRows.size() + "] memRows");
            }
            if (log.isTraceEnabled()) {
                log.trace("tagType [" + tagData.getTagType().getTagType() + "], " +
                    "tskRecno/memRecno = [" + task.getTskRecno() + "/" + task.getMemRecno() + "], " +
                    "execute ixnTskGet");
                log.trace("Related memrecno's: " + getMemRecnoList(outMemRows));
            }
        }

        // Get all of the memheads
        ClassTest memHeadTest = new ClassTest(new MemHead());
        MemRowList filteredMemRows = new MemRowList();
        RowIterator memheadIter = outMemRows.rows(memHeadTest);
        while (memheadIter.hasMoreRows()) {
            MemHead memHead = (MemHead) memheadIter.nextRow();
            // If the memrec being processed has the same memTypeno as that specified for the tag,
            // add it to the filteredMemRows
            if (tagData.getCache().getSrcHead(memHead.getSrcRecno()).getMemTypeno() == memTypeno) {
                filteredMemRows.addRow(memHead);
            }
        }

        if (log.isTraceEnabled()) {
            log.trace("After filtering memheads for task: tskRecno/memRecno = [" + task.getTskRecno() +
                "/" + task.getMemRecno() + "]");
            log.trace("Related member memrecno's: " + getMemRecnoList(filteredMemRows));
        }

        return filteredMemRows;
    }

    /**
     * Fetches the rows of every queued member in one IxnMemGet keyed by memRecno. The segment,
     * attribute and record status filters all come from tagData.
     */
    private MemRowList getMemRowsForTasks(TagData tagData, MemRowList inpMemRows) {

        if (log.isTraceEnabled()) {
            log.trace("tagType [" + tagData.getTagType().getTagType() + "], " +
                "execute IxnMemGet");
            log.trace("inpMemRows memrecno's: " + getMemRecnoList(inpMemRows));
        }

        IxnMemGet ixnMemGet = new IxnMemGet(tagData.getContext());
        MemRowList outMemRows = new MemRowList();
        ixnMemGet.setSegCodeFilter(tagData.getSegCodeFilter());
        ixnMemGet.setSegAttrFilter(tagData.getSegAttrFilter());
        ixnMemGet.setRecStatFilter(tagData.getRecStatFilter());

        String entType = tagData.getTagType().getEntType();
        ixnMemGet.setEntType(entType);

        // The member type is looked up from the tag type's entity type, the same way execute
        // derives it.
        String memType = tagData.getCache().getEntType(entType).getMemType();
        ixnMemGet.setMemType(memType);

        // On failure the error is logged and outMemRows is returned as it stands. execute groups
        // whatever rows came back without checking for the error.
        if (!ixnMemGet.execute(inpMemRows, outMemRows, GetType.ASMEMBER, KeyType.MEMRECNO)) {
            log.error("tagType [" + tagData.getTagType().getTagType() + "], " +
                "error executing MemGet [" + ixnMemGet.getErrCode() + " - " + ixnMemGet.getErrText() + "]");
        } else {
            if (log.isDebugEnabled()) {
                log.debug("tagType [" + tagData.getTagType().getTagType() + "], " +
                    "got [" + outMemRows.size() + "] memRows");
            }
            if (log.isTraceEnabled()) {
                log.trace("outMemRows memrecno's: " + getMemRecnoList(outMemRows));
            }
        }

        return outMemRows;
    }

    /**
     * Used only for log text. A null list reads "no members", while an empty list gives an empty
     * string.
     */
    private String getMemRecnoList(MemRowList inpMemRows) {
        if (inpMemRows == null) {
            return "no members";
        }

        List<MemRow> memRowList = Arrays.asList(inpMemRows.listToArray());
        return getMemRecnoList(memRowList);
    }

    private String getMemRecnoList(List<MemRow> memRowList) {
        if (memRowList == null) {
            return "no members";
        }

        // The first memRecno is written bare and each later one is prefixed with a comma, so three
        // rows 4, 7 and 9 give "4, 7, 9".
        StringBuffer memRecnos = new StringBuffer();

        boolean init = false;
        for (MemRow memrow : memRowList) {
            if (init) {
                memRecnos.append(", " + memrow.getMemRecno());
            } else {
                init = true;
                memRecnos.append(memrow.getMemRecno());
            }
        }

        return memRecnos.toString();
    }

    public RuleEngine getRuleEngine() {
        return ruleEngine;
    }

    /**
     * execute calls getRuleEngine without a null check, so this must be set before the first run.
     */
    public void setRuleEngine(RuleEngine ruleEngine) {
        this.ruleEngine = ruleEngine;
    }

    public TagService getTagService() {
        return tagService;
    }

    /**
     * execute uses the tag service three times, for getTags, deleteTags and saveTags, so it too
     * must be set before execute.
     */
    public void setTagService(TagService tagService) {
        this.tagService = tagService;
    }
}
