package com.cyrelor.hub.tag.orm.mybatis.mapper;

import com.cyrelor.hub.tag.orm.executor.TagMonitorExecutor;

/**
 * MyBatis mapper of {@link TagMonitorExecutor} over table mpi_tagmon (segment TagMon).
 */
public interface TagMonitorMapper extends TagMonitorExecutor {
}
