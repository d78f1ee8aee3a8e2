package com.cyrelor.hub.tag.orm.executor;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.Tag;

/**
 * Tag queries of the tag service.
 */
public interface TagServiceExecutor {

    /**
     * Tags of tagTypeno (-1 for all) with a status in tagStatFilter (null: any), whose (entTypeno, memRecno) is
     * in one of the entries or whose tskRecno is in tskRecnos.
     */
    List<Tag> getTags(int tagTypeno, Set<Map.Entry<Integer, Collection<Long>>> tskKeyEntries,
            Collection<Long> tskRecnos, Set<String> tagStatFilter);
}
