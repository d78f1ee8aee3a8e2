package com.cyrelor.hub.queue.orm.mybatis.mapper;

import com.cyrelor.hub.queue.orm.executor.QueueMgrServiceLogicExecutor;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import org.apache.ibatis.annotations.Param;

/**
 * MyBatis mapper of {@link QueueMgrServiceLogicExecutor} over the tables mpi_entique_&lt;entity type&gt; and
 * mpi_entoque_&lt;entity type&gt; (segments EntIque, EntOque).
 */
public interface QueueMgrServiceLogicMapper extends QueueMgrServiceLogicExecutor
{
    @Override
    int updateIQueWrkOwner(@Param("entityType") String entityType, @Param("wrkOwner") String wrkOwner,
                           @Param("criteria") SegmentValueCriteria criteria);

    @Override
    int updateOQueWrkOwner(@Param("entityType") String entityType, @Param("wrkOwner") String wrkOwner,
                           @Param("criteria") SegmentValueCriteria criteria);
}
