/*
 * Binds the tag service's tag query to MyBatis and exposes each argument of getTags under its own
 * parameter name.
 */
package com.cyrelor.hub.tag.orm.mybatis.mapper;

import com.cyrelor.hub.tag.orm.executor.TagServiceExecutor;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.Tag;

import org.apache.ibatis.annotations.Param;

/**
 * MyBatis mapper of {@link TagServiceExecutor}.
 */
public interface TagServiceMapper extends TagServiceExecutor {

    @Override
    List<Tag> getTags(@Param("tagTypeno") int tagTypeno,
            @Param("tskKeyEntries") Set<Map.Entry<Integer, Collection<Long>>> tskKeyEntries,
            @Param("tskRecnos") Collection<Long> tskRecnos, @Param("tagStatFilter") Set<String> tagStatFilter);
}
