/*
 * MyBatis mapper that carries out BaseLogicExecutor's segment version bump as one SQL update on
 * mpi_seghead.
 */
package com.cyrelor.hub.engine.orm.mybatis.mapper;

import com.cyrelor.hub.engine.orm.executor.BaseLogicExecutor;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * MyBatis mapper serving {@link BaseLogicExecutor}.
 */
public interface BaseLogicMapper extends BaseLogicExecutor {

    /**
     * The increment happens inside the single UPDATE statement; a segRecno with no row changes
     * nothing and raises no error.
     */
    @Override
    @Update("UPDATE mpi_seghead SET segverno = segverno + 1 WHERE segrecno = #{segRecno}")
    void incrementSegVernoForSegment(@Param("segRecno") int segRecno);
}
