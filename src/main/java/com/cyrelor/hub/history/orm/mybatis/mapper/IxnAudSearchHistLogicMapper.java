/*
 * Exposes the AudHead searches as a MyBatis mapper. Every method overrides an
 * IxnAudSearchHistLogicExecutor signature and adds @Param names, so the mapped SQL refers to
 * arguments by those names rather than the Java ones. The date window always arrives as begin and,
 * where present, end.
 */
package com.cyrelor.hub.history.orm.mybatis.mapper;

import com.cyrelor.hub.history.orm.executor.CompositeAudHead;
import com.cyrelor.hub.history.orm.executor.IxnAudSearchHistLogicExecutor;

import java.util.Date;
import java.util.List;
import java.util.Set;

import madison.mpi.AudHead;

import org.apache.ibatis.annotations.Param;

public interface IxnAudSearchHistLogicMapper extends IxnAudSearchHistLogicExecutor {
    String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * fromDate, toDate, useHist and limit bind as begin, end, isHistory and maxResults, the same
     * names the other search methods use.
     */
    @Override
    public List<AudHead> getAudHeadsByRecnoUsingMemHead(@Param("memRecnos") List<Long> memRecnos, @Param("begin") Date fromDate,
            @Param("end") Date toDate, @Param("isHistory") boolean useHist, @Param("maxResults") int limit);

    /**
     * segmentCode is shortened to segCode, while attrRecno keeps its own name.
     */
    @Override
    public List<AudHead> getAudHeadsByRecnoUsingMemAttr(@Param("segCode") String segmentCode, @Param("attrRecno") int attrRecno,
            @Param("memRecnos") List<Long> memRecnos, @Param("begin") Date fromDate, @Param("end") Date toDate,
            @Param("isHistory") boolean useHist, @Param("maxResults") int limit);

    /**
     * Both recno lists are bound on every call, and useRelLinks reaches the SQL as useRelLinkno.
     */
    @Override
    public List<AudHead> getAudHeadsByRecnoUsingRelLink(@Param("relTypeno") int relTypeno, @Param("dirType") String dirType,
            @Param("relLinknos") List<Long> relLinknos, @Param("entRecnos") List<Long> entRecnos, @Param("begin") Date fromDate, @Param("end") Date toDate,
            @Param("isHistory") boolean useHist, @Param("useRelLinkno") boolean useRelLinks, @Param("maxResults") int limit);


    @Override
    public List<AudHead> getAudHeadsByRecnoUsingRelAttr(@Param("segCode") String segmentCode, @Param("attrRecno") int attrRecno, @Param("relTypeno") int relTypeno, @Param("dirType") String dirType,
            @Param("relLinknos") List<Long> relLinknos, @Param("entRecnos") List<Long> entRecnos, @Param("begin") Date fromDate, @Param("end") Date toDate, @Param("isHistory") boolean useHist, @Param("useRelLinkno") boolean useRelLinks, @Param("maxResults") int limit);

    /**
     * effDate and expDate reuse the begin and end names of the date-window searches.
     */
    @Override
    public List<AudHead> getAudHeadsForMemRecnoXeias(@Param("entType") String entType, @Param("memRecno") long memberRecno,
            @Param("begin") Date effDate, @Param("end") Date expDate);

    /**
     * Only begin is bound here, from rDate, and memRecnos is a Set, which MyBatis can iterate like
     * any collection.
     */
    @Override
    public List<CompositeAudHead> getEntXeiasForMemRecnos(@Param("entType") String entityType, @Param("entRecno") long entityRecno,
            @Param("memRecnos") Set<Long> memberRecnos, @Param("begin") Date rDate);
}
