/*
 * Declares lookups that return AudHead lists, or a CompositeAudHead list, for given record
 * numbers. The four ByRecno methods share a tail of from and to dates, a flag choosing the history
 * variant and an int cap on rows, while the other two take a single long record number and no row
 * cap.
 */
package com.cyrelor.hub.history.orm.executor;

import java.util.Date;
import java.util.List;
import java.util.Set;

import madison.mpi.AudHead;

public interface IxnAudSearchHistLogicExecutor {
    /**
     * Interface fields are implicitly public static final, so every implementer inherits this
     * constant.
     */
    String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public List<AudHead> getAudHeadsByRecnoUsingMemHead(List<Long> memRecnos, Date fromDate, Date toDate, boolean useHist, int limit);

    public List<AudHead> getAudHeadsByRecnoUsingMemAttr(String segmentCode, int attrRecno, List<Long> memRecnos, Date fromDate,
            Date toDate, boolean useHist, int limit);

    /**
     * The relationship link numbers and the entity numbers are both passed, together with a flag
     * that reaches the SQL as useRelLinkno.
     */
    public List<AudHead> getAudHeadsByRecnoUsingRelLink(int relTypeno, String dirType, List<Long> relLinknos, List<Long> entRecnos,
            Date fromDate, Date toDate, boolean useHist, boolean useRelLinks, int limit);

    public List<AudHead> getAudHeadsByRecnoUsingRelAttr(String segmentCode, int attrRecno, int relTypeno,
            String dirType, List<Long> relLinknos, List<Long> entRecnos, Date fromDate, Date toDate, boolean useHist,
            boolean useRelLinks, int limit);

    public List<AudHead> getAudHeadsForMemRecnoXeias(String entType, long memberRecno, Date effDate, Date expDate);

    /**
     * Member numbers come as a Set, so duplicates are gone before the query, and only one date is
     * given.
     */
    public List<CompositeAudHead> getEntXeiasForMemRecnos(String entityType, long entityRecno, Set<Long> memberRecnos, Date rDate);
}
