/*
 * Binds the path-to-root left-entity query to MyBatis; each @Param name is how the mapped SQL
 * refers to that argument.
 */
package com.cyrelor.hub.relationship.orm.mybatis.mapper;

import com.cyrelor.hub.relationship.orm.executor.IxnRelPathToRootLogicExecutor;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * MyBatis mapper of the RELPATHTOROOT query.
 */
public interface IxnRelPathToRootLogicMapper extends IxnRelPathToRootLogicExecutor {

    @Override
    List<Long> getLeftEntRecnos(@Param("relTypeno") int relTypeno, @Param("entRecno") long entRecno);
}
