/*
 * Caches, for each entity type number, which member records belong to which entity and which
 * source each member came from, loading entity links from persistence the first time an entity or
 * member is asked about. Entity lookups query ENTLINK rows by curentrecno, one entity at a time or
 * in chunked batches, while member lookups go through the relationship service executor. Results
 * go into a per-type EntityTypeInfo holding two maps kept in step, and into one member-to-source
 * map shared by all types. Cached entries are never reloaded or evicted, so data stays as first
 * read for the life of the object.
 */
package com.cyrelor.hub.relationship;

import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.relationship.orm.executor.RelationshipServiceExecutor;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.EntLinkExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.EntLink;

public class RelLinkerCache {
    public static final String copyright = "" +
    "Licensed Materials -- Property of Examplesoft\n"+
    "(c) Copyright Examplesoft Inc. 2013, 2014\n"+
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

    // Maximum number of items in one IN clause; larger lists are split into chunks of this size
    protected static final int MAX_IN_CLAUSE_ITEMS = 500;

    private MetadataCache metadataCache;
    private BaseLogic baseLogic;
    /**
     * One EntityTypeInfo per entity type number, created on first use by getEntityTypeInfo.
     */
    private Map<Integer, EntityTypeInfo> entityTypeMap;
    /**
     * Keyed by member record number alone and shared across entity types; a later load of the same
     * member overwrites its earlier source.
     */
    private Map<Long, Integer> memberToSourceMap; // maps member records to their source records

    /**
     * Keeps entity-to-members and member-to-entity maps in step; an entity counts as loaded even
     * when its member set is empty, which stops it being queried again.
     */
    private class EntityTypeInfo {
        private Map<Long, Set<Long>> entityToMembersMap = new HashMap<Long, Set<Long>>();
        private Map<Long, Long> memberToEntityMap = new HashMap<Long, Long>();

        public EntityTypeInfo() {
        }

        public boolean hasEntity(long entrecno) {
            return entityToMembersMap.containsKey(entrecno);
        }

        public boolean hasMember(long memrecno) {
            return memberToEntityMap.containsKey(memrecno);
        }

        public Long getEntityForMember(long memrecno) {
            return memberToEntityMap.get(memrecno);
        }

        public Set<Long> getMembersForEntity(long entrecno) {
            return entityToMembersMap.get(entrecno);
        }

        /**
         * Stores the caller's set object itself as the entity's members and points each member
         * back at the entity.
         */
        public void addEntity(long entrecno, Set<Long> members) {
            entityToMembersMap.put(entrecno, members);
            for (Long memrecno : members)
                memberToEntityMap.put(memrecno, entrecno);
        }

        /**
         * Creates the member set on the first row for an entity, which suits the batched load
         * where rows for many entities arrive mixed together.
         */
        public void addMember(long entrecno, long memrecno) {
            Set<Long> members = entityToMembersMap.get(entrecno);
            if (members == null) {
                members = new HashSet<Long>();
                entityToMembersMap.put(entrecno, members);
            }
            members.add(memrecno);
            memberToEntityMap.put(memrecno, entrecno);
        }

    }

    public RelLinkerCache(MetadataCache metadataCache, BaseLogic baseLogic) {
        this.metadataCache = metadataCache;
        this.baseLogic = baseLogic;
        this.entityTypeMap = new HashMap<Integer, EntityTypeInfo>();
        this.memberToSourceMap = new HashMap<Long, Integer>();
    }

    /**
     * Returns at once if the entity is already cached; otherwise reads all its links and records
     * every member and its source. An entity with no links still gets a new empty set.
     */
    private void fillCacheForEntity(int enttypeno, long entrecno) {
        EntityTypeInfo entityTypeInfo = getEntityTypeInfo(enttypeno);
        if (entityTypeInfo.hasEntity(entrecno))
            return;
        Set<Long> members = new HashSet<Long>();
        // The type number is turned into the type name that the executor expects.
        for (EntLink entLink : getEntityLinks(metadataCache.getEntType(enttypeno).getEntType(), entrecno)) {
            members.add(entLink.getMemRecno());
            memberToSourceMap.put(entLink.getMemRecno(), entLink.getSrcRecno());
        }
        entityTypeInfo.addEntity(entrecno, members);
    }

    /**
     * Skips entities already cached and loads the rest in one chunked pass, so a list of mostly
     * cached entities costs no query at all.
     */
    public void fillCacheForEntities(int enttypeno, Collection<Long> entrecnos) {
        EntityTypeInfo entityTypeInfo = getEntityTypeInfo(enttypeno);
        Set<Long> needEntRecnos = new HashSet<Long>();
        for (Long entrecno : entrecnos) {
            if (!entityTypeInfo.hasEntity(entrecno))
                needEntRecnos.add(entrecno);
        }
        if (needEntRecnos.isEmpty())
            return;
        for (EntLink entLink : getEntityLinks(metadataCache.getEntType(enttypeno).getEntType(), needEntRecnos)) {
            // The query spans many entities, so each row's curEntRecno decides which entity the
            // member joins.
            entityTypeInfo.addMember(entLink.getCurEntRecno(), entLink.getMemRecno());
            memberToSourceMap.put(entLink.getMemRecno(), entLink.getSrcRecno());
        }
        // Set entity to empty set that does not have links
        for (Long entrecno : needEntRecnos) {
            // Without this, an entity with no links would be queried again on every call and
            // getMembersForEntity would return null for it, which hasMemberFromSource iterates
            // over.
            if (!entityTypeInfo.hasEntity(entrecno)) {
                Set<Long> empty = Collections.emptySet();
                entityTypeInfo.addEntity(entrecno, empty);
            }
        }
    }

    /**
     * One query returns every link of the member's entity, so the whole entity is cached, not just
     * this member. A member with no links leaves no entry, so each later call for it queries
     * again.
     */
    private void fillCacheForMember(int enttypeno, long memrecno) {
        EntityTypeInfo entityTypeInfo = getEntityTypeInfo(enttypeno);
        if (entityTypeInfo.hasMember(memrecno))
            return;
        Set<Long> members = new HashSet<Long>();
        Long entrecno = null;
        for (EntLink entLink : getEntityLinksByMember(metadataCache.getEntType(enttypeno).getEntType(), memrecno)) {
            if (entrecno == null) // First link in the list points to the entity
                entrecno = entLink.getCurEntRecno();
            members.add(entLink.getMemRecno());
            memberToSourceMap.put(entLink.getMemRecno(), entLink.getSrcRecno());
        }
        // Only stored when at least one link came back; otherwise getEntityForMember finds nothing
        // and returns null.
        if (entrecno != null)
            entityTypeInfo.addEntity(entrecno, members);
    }

    private EntityTypeInfo getEntityTypeInfo(int enttypeno) {
        EntityTypeInfo entityTypeInfo = entityTypeMap.get(enttypeno);
        if (entityTypeInfo == null) {
            entityTypeInfo = new EntityTypeInfo();
            entityTypeMap.put(enttypeno, entityTypeInfo);
        }
        return entityTypeInfo;
    }

    private List<EntLink> getEntityLinks(String enttype, long entrecno) {
        EntLinkExecutor executor = baseLogic.getPersistenceExecutor(EntLinkExecutor.class);
        SegmentValueCriteria criteria = new SegmentValueCriteria("ENTLINK");
        criteria.addConjunction("curentrecno", Operator.EQ, entrecno);
        return executor.list(enttype, criteria);
    }

    /**
     * The collection is copied into a list so it can be sliced by index. For example, 1200 record
     * numbers give slices [0,500), [500,1000) and [1000,1200): three queries whose rows are
     * concatenated.
     */
    private List<EntLink> getEntityLinks(String enttype, Collection<Long> entrecnos) {
        List<EntLink> entLinks = new ArrayList<EntLink>();
        List<Long> entrecnoList = new ArrayList<Long>(entrecnos);

        int size = entrecnoList.size();
        for (int startIndex = 0; startIndex < size; startIndex += MAX_IN_CLAUSE_ITEMS) {
            int endIndex = startIndex + MAX_IN_CLAUSE_ITEMS;
            if(endIndex > size) {
                endIndex = size;
            }

            EntLinkExecutor executor = baseLogic.getPersistenceExecutor(EntLinkExecutor.class);
            List<Long> entrecnoSublist = entrecnoList.subList(startIndex, endIndex);

            SegmentValueCriteria criteria = new SegmentValueCriteria("ENTLINK");
            criteria.addConjunction("curentrecno", entrecnoSublist);

            entLinks.addAll(executor.list(enttype, criteria));
        }
        return entLinks;
    }

    /**
     * The member-based lookup is delegated to RelationshipServiceExecutor.
     */
    private List<EntLink> getEntityLinksByMember(String enttype, long memrecno) {
        RelationshipServiceExecutor executor = baseLogic.getPersistenceExecutor(RelationshipServiceExecutor.class);
        return executor.getEntityLinksByMember(enttype, memrecno);
    }

    /**
     * Returns a list of zero or one entry, depending on whether the member has an entity.
     */
    public List<Long> getEntRecnoList(int entTypeno, long memRecno) {
        ArrayList<Long> result = new ArrayList<Long>();
        Long entrecno = getEntityForMember(entTypeno, memRecno);
        if (entrecno != null)
            result.add(entrecno);
        return result;
    }

    public Long getEntityForMember(int enttypeno, long memrecno) {
        fillCacheForMember(enttypeno, memrecno);
        return getEntityTypeInfo(enttypeno).getEntityForMember(memrecno);
    }

    /**
     * Returns a new copy of the members, so callers may change it without touching the cache.
     */
    public List<Long> getMemRecnoList(int entTypeno, long entRecno) {
        fillCacheForEntity(entTypeno, entRecno);
        Set<Long> members = getEntityTypeInfo(entTypeno).getMembersForEntity(entRecno);
        return new ArrayList<Long>(members);
    }

    /**
     * Unlike getMemRecnoList, returns the cached set object itself, so changes made by the caller
     * reach the cache.
     */
    public Set<Long> getMembersInEntity(int entTypeno, long entRecno){
        fillCacheForEntity(entTypeno, entRecno);
        return getEntityTypeInfo(entTypeno).getMembersForEntity(entRecno);
    }

    /**
     * The member must already be cached by an earlier fill call; otherwise the map gives null and
     * unboxing it throws NullPointerException.
     */
    public int getSrcRecno(long memRecno){
        return memberToSourceMap.get(memRecno);
    }

    /**
     * Loads all listed entities in one batched pass, then returns true at the first member whose
     * source equals srcRecno. For example, entities 7 and 9 where one member of 9 has source 3
     * give true for srcRecno 3.
     */
    public boolean hasMemberFromSource (int entTypeno, List<Long> entRecnoList, int srcRecno) {
        fillCacheForEntities(entTypeno, entRecnoList);
        EntityTypeInfo entityTypeInfo = getEntityTypeInfo(entTypeno);
        for (Long entRecno : entRecnoList) {
            for (Long memRecno : entityTypeInfo.getMembersForEntity(entRecno)) {
                // Every member of a loaded entity has a source entry, because both are written in
                // the same loop, so the unboxing here finds a value.
                if (memberToSourceMap.get(memRecno) == srcRecno) {
                    return true;
                }
            }
        }
        return false;
    }

}
