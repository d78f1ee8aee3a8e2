/*
 * Binds the RELSEARCH link query to MyBatis; relTypeno, dirType and entRecnos are exposed under
 * those names so the mapped SQL can choose the link end by direction.
 */
package com.cyrelor.hub.relationship.orm.mybatis.mapper;

import com.cyrelor.hub.relationship.orm.executor.IxnRelSearchLogicExecutor;

import java.util.List;

import madison.mpi.RelLink;

import org.apache.ibatis.annotations.Param;

/**
 * MyBatis mapper of the RELSEARCH queries.
 */
public interface IxnRelSearchLogicMapper extends IxnRelSearchLogicExecutor {

    @Override
    List<RelLink> getRelLinks(@Param("relTypeno") int relTypeno, @Param("dirType") String dirType,
            @Param("entRecnos") List<Long> entRecnos);
}
