package com.cyrelor.hub.tag.service;

import com.cyrelor.hub.engine.logic.AuditData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.ServiceData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.Tag;

/**
 * Storage of tags.
 */
public interface TagService {

    /** Creates new tags (reserved recno) and updates existing ones. */
    void saveTags(ServiceData serviceData, List<Tag> tags) throws EngineLogicException;

    /** Deletes the tags with the given recnos. */
    void deleteTags(ServiceData serviceData, List<Long> tagRecnos);

    /** Deletes all tags of the given tag types. */
    void deleteTags(AuditData auditData, Collection<Integer> tagTypenos);

    /**
     * Tags of tagTypeno (-1 for all) whose member recnos are in tskKeyMap (keyed by entTypeno) or
     * whose tskRecno is in tskRecnoList, with a status in tagStatFilter (null: any status).
     */
    List<Tag> getTags(ServiceData serviceData, int tagTypeno, Map<Integer, ? extends Collection<Long>> tskKeyMap,
            Collection<Long> tskRecnoList, Set<String> tagStatFilter);
}
