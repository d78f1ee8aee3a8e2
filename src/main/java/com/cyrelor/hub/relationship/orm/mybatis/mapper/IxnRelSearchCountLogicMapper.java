/*
 * Binds the two link-count queries of RELSEARCHCOUNT to MyBatis, one grouping by left entity and
 * one by right. The @Param names let the mapped SQL reach the type number and the list of entity
 * recnos by name.
 */
package com.cyrelor.hub.relationship.orm.mybatis.mapper;

import com.cyrelor.hub.relationship.orm.executor.CompositeRelLinkCount;
import com.cyrelor.hub.relationship.orm.executor.IxnRelSearchCountLogicExecutor;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * MyBatis mapper of the RELSEARCHCOUNT queries.
 */
public interface IxnRelSearchCountLogicMapper extends IxnRelSearchCountLogicExecutor {

    @Override
    List<CompositeRelLinkCount> getCountForLeftEntRecno(@Param("relTypeno") int relTypeno,
            @Param("entRecnos") List<Long> entRecnos);

    @Override
    List<CompositeRelLinkCount> getCountForRightEntRecno(@Param("relTypeno") int relTypeno,
            @Param("entRecnos") List<Long> entRecnos);
}
