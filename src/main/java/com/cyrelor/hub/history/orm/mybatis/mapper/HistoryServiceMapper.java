/*
 * Binds the history executor lookups to MyBatis mapped statements. Each override here repeats an
 * inherited signature only to add @Param names, which the SQL uses in place of the Java parameter
 * names, and MyBatis supplies the implementation.
 */
package com.cyrelor.hub.history.orm.mybatis.mapper;

import com.cyrelor.hub.history.RelLinkHistory;
import com.cyrelor.hub.history.orm.executor.HistoryServiceExecutor;

import java.util.List;

import madison.mpi.RelLink;

import org.apache.ibatis.annotations.Param;

public interface HistoryServiceMapper extends HistoryServiceExecutor {
    String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * entityType, auditNo and currEntRecno reach the SQL as entType, audRecno and entRecno, so
     * renaming the Java parameters is harmless but changing the strings breaks the statement.
     */
    @Override
    List<Long> getMemRecnosForCurEntRecno(@Param("entType") String entityType,
            @Param("audRecno") long auditNo,
            @Param("entRecno") long currEntRecno);

    /**
     * previousEntRecno binds to the same entRecno name as the current-entity lookup.
     */
    @Override
    List<Long> getMemRecnosForPrevEntRecno(@Param("entType") String entityType,
            @Param("audRecno") long auditNo,
            @Param("entRecno") long previousEntRecno);

    @Override
    List<RelLinkHistory> getRelLinkHistory(@Param("relTypeno") int relTypeno, @Param("dirType") String dirType,
            @Param("entRecnos") List<Long> entRecnos, @Param("maudRecno") long maudRecno);

    @Override
    List<RelLink> getRelLinks(@Param("relTypeno") int  relTypeno, @Param("dirType") String dirType,
            @Param("entRecnos") List<Long> entRecnos, @Param("maudRecno") long maudRecno);
}
