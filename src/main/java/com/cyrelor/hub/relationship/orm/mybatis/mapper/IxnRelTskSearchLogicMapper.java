/*
 * Binds the RELTSKSEARCH query to MyBatis, naming each argument so the mapped SQL can read the
 * criteria fields and both task type lists, which arrive null when the criteria has no key.
 */
package com.cyrelor.hub.relationship.orm.mybatis.mapper;

import com.cyrelor.hub.relationship.orm.executor.IxnRelTskSearchLogicExecutor;

import java.util.List;

import madison.mpi.RelXtsk;
import madison.mpi.RelXtskCriteria;

import org.apache.ibatis.annotations.Param;

/**
 * MyBatis mapper of the RELTSKSEARCH query.
 */
public interface IxnRelTskSearchLogicMapper extends IxnRelTskSearchLogicExecutor {

    @Override
    List<RelXtsk> getRelXtsks(@Param("criteria") RelXtskCriteria criteria,
            @Param("entTskTypenos") List<Integer> entTskTypenos, @Param("entType") String entType,
            @Param("memTskTypenos") List<Integer> memTskTypenos);
}
