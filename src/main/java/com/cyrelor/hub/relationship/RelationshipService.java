/*
 * Declares the storage and task operations the relationship linker calls: saving and deleting
 * RelLink and RelXtsk rows, reading existing links as full RelLink beans or as RelationshipLink
 * objects, and building violation tasks. Every write method takes a ServiceData for the current
 * transaction, and the save and delete methods for links and tasks declare EngineLogicException.
 * The link-finding methods, getNewLinks and processRelationship, also receive a RelLinkerCache, so
 * one cache instance can serve several calls in one transaction. The constants give the
 * multiplicity codes, task type and status strings, and parameter keys that implementations and
 * callers share.
 */
package com.cyrelor.hub.relationship;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.model.EntityType;
import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.model.RelationshipType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.RelAttrBean;
import madison.mpi.RelLink;
import madison.mpi.RelXtsk;

/**
 * Storage and task operations used by the relationship linker.
 */
public interface RelationshipService {
	public static final String copyright = "" +
			"Licensed Materials -- Property of Examplesoft\n"+
			"(c) Copyright Examplesoft Inc. 2013, 2014\n"+
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

    /**
     * Single-character multiplicity codes; compare them as chars.
     */
    public static final char MULTIPLICITY_1_TO_1 = "S".charAt(0);
    /**
     * This is the character '1', code 49, not the integer 1, so a comparison with the int 1 is
     * false.
     */
    public static final char MULTIPLICITY_1_TO_MANY = "1".charAt(0);
    public static final char MULTIPLICITY_MANY_TO_MANY = "M".charAt(0);

    /**
     * Task type names are matched as exact strings.
     */
    public static final String TASK_TYPE_MULTIPLICITY_VIOLATION = "Multiplicity Relationship";
    /**
     * Together with TASK_TYPE_MULTIPLICITY_VIOLATION these four names are the task types declared
     * here.
     */
    public static final String TASK_TYPE_MISSING_RELATIONSHIP_VIOLATION = "Missing Relationship";
    public static final String TASK_TYPE_CREATION_RULE_VIOLATION = "Relationship Creation";
    public static final String TASK_TYPE_INVALID_REFERENCE = "Invalid Reference";

    public static final String TASK_STATUS_UNEXAMINED = "Unexamined";

    public static final int RESERVED_ROLE = 10000;

    /**
     * Independent of RelLinkerCache.MAX_IN_CLAUSE_ITEMS, which is 500.
     */
    public static final int MAX_IN_CLAUSE_SIZE = 1000;

    /**
     * Parameter names used as keys; they must match the consumer's spelling exactly.
     */
    public static final String RELTYPENO_PARAMETER = "relTypeno";
    public static final String ENTRECNOLIST_PARAMETER = "entRecnoList";

    /**
     * A link is saved as a whole bean, but links are deleted by recno list only.
     */
    public void saveRelLink(ServiceData serviceData, RelLink relLink) throws EngineLogicException;
    public void deleteRelLinks(ServiceData serviceData, List<Long> relLinkRecnos) throws EngineLogicException;

    public List<RelAttrBean> associateRelAttrBeans(ServiceData serviceData, Map<Long, RelLink> map);
    /**
     * Same as the two-argument form but also receives the earlier RelAttrBean list for the same
     * links.
     */
    public List<RelAttrBean> associateRelAttrBeans(ServiceData serviceData, Map<Long, RelLink> map, List<RelAttrBean> oldRelAttrBeans);

    public void saveRelXtsks(ServiceData serviceData, List<RelXtsk> masterRelXtsks) throws EngineLogicException;
    public void deleteRelXtsks(ServiceData serviceData, List<Long> relXtskRecnos) throws EngineLogicException;

    /**
     * Returns full RelLink beans, while getExistingPeerLinks returns RelationshipLink objects for
     * the same kind of query.
     */
    public List<RelLink> getExistingLinks(ServiceData service, RelationshipType relType, RelationshipSide side, List<Long> entRecnoList);
    /**
     * RelationshipLink.equals also matches a link with left and right swapped when the type is a
     * peer type.
     */
    public List<RelationshipLink> getExistingPeerLinks(ServiceData serviceData, RelationshipType relType, RelationshipSide side, List<Long> entRecnoList);

    public List<RelLink> getRelLinks(List<Long> relLinkRecnos);

    /**
     * Looks a link up by type number and both entity recnos rather than by link recno.
     */
    public RelLink getExistingRelLink(int relTypeno, long entRecnoLeft, long entRecnoRight);
    public int getRelLinkCount(RelationshipSide side, int relTypeno, long entRecno);

    /**
     * The relationship type is needed because each RelationshipLink takes its peer flag from it.
     */
    public Set<RelationshipLink> getLightweightRelLinks(RelationshipType relType, List<RelLink> relLinks);

    /**
     * Returns nothing, so any new tasks can only come back through masterTaskList.
     */
    public void addMultiSideRelationshipTasks(ServiceData service, Map<RelationshipType, Map<Long, Integer>> metaTypeEntity2CountList, List<RelXtsk> masterTaskList);

    public RelXtsk newCreationRuleViolationTask(ServiceData service, RelLink relLink, RelationshipType relType, RelationshipSide side);

    /**
     * These three methods report only a boolean and declare no checked exception.
     */
    public boolean saveNewTasks(ServiceData service, List<RelXtsk> taskList);
    public boolean deleteMemberRelXtsks(ServiceData service, long memRecno, RelationshipType relType);
    public boolean deleteEntityRelXtsks(ServiceData service, List<Long> entRecnoList, RelationshipType relType, Collection<String> sides);

    /**
     * Returns nothing, so its results can only come back through lightweightRelLinks and
     * missingRel.
     */
    public void getNewLinks(ServiceData service, RelLinkerCache relLinkerCache, RelationshipType relType, RelationshipSide side, List<Long> searchLinkingEntities, Set<RelationshipLink> lightweightRelLinks, List<RelXtsk> missingRel);

    /**
     * The cache_ parameters are lists and sets the caller owns and passes in, and the
     * RelLinkerCache is the same kind of object getNewLinks receives.
     */
    public boolean processRelationship(ServiceData serviceData,
                                    RelLinkerCache relLinkerCache,
                                    List<Long> cache_searchLinkingMembers,
                                    List<Long> cache_searchLinkedMembers,
                                    Set<RelationshipLink> cache_newLinks,
                                    List<RelLink> cache_oldLinks,
                                    RelationshipType relType,
                                    RelationshipSide linkedSide,
                                    List<RelXtsk> masterRelTskList,
                                    Map<RelationshipType, Map<Long, Integer>> metaTypeEntity2CountList,
                                    boolean checkExistence);

    /**
     * Takes an EntityType object, whereas RelLinkerCache.getEntRecnoList takes an int type number.
     */
    public List<Long> getEntityRecnoList(EntityType entityType, long memRecno);

}
