/*
 * Answers history questions for members, entities and relationships. It decides whether history is
 * enabled for a member type, a relationship type or a segment, writes history rows before an
 * update or delete, and rebuilds the state of rows as of a given audRecno. Reads build
 * SegmentValueCriteria that keep only rows with maudRecno at or below that audRecno, and run them
 * through persistence executors, often in chunks through doCriteriaWithInClause. Results are then
 * filtered by the caller's read permissions, and stale versions are dropped. Stale filtering
 * updates caller-owned key sets in place, so keys recorded by populateMemAttrRecnoToKeys or by an
 * earlier call cause later rows with the same key to be skipped. Entity membership in the past is
 * rebuilt from current EntLink data plus EntXeia rows whose caudRecno is after the audRecno.
 */
package com.cyrelor.hub.history.service.impl;

import com.cyrelor.api.util.EntXeiaComparator;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.history.DynamicHistoryBean;
import com.cyrelor.hub.history.MemAttrRowHistory;
import com.cyrelor.hub.history.MemHeadHistory;
import com.cyrelor.hub.history.RecnoSeqnoKey;
import com.cyrelor.hub.history.RelAttrBeanHistory;
import com.cyrelor.hub.history.RelLinkHistory;
import com.cyrelor.hub.history.orm.executor.HistoryServiceExecutor;
import com.cyrelor.hub.history.service.HistoryService;
import com.cyrelor.hub.member.MemberService;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.util.RecnoPairKey;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.Order;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.EntLinkExecutor;
import com.cyrelor.orm.executor.EntXeiaExecutor;
import com.cyrelor.orm.executor.MemAttrExecutor;
import com.cyrelor.orm.executor.MemAttrHistoryExecutor;
import com.cyrelor.orm.executor.MemHeadHistoryExecutor;
import com.cyrelor.orm.executor.RelAttrExecutor;
import com.cyrelor.orm.executor.RelAttrHistoryExecutor;
import com.cyrelor.orm.executor.RelLinkHistoryExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.EntLink;
import madison.mpi.EntXeia;
import madison.mpi.MemAttrRow;
import madison.mpi.MemHead;
import madison.mpi.MemType;
import madison.mpi.Meta;
import madison.mpi.RelAttrBean;
import madison.mpi.RelLink;
import madison.mpi.RelType;
import madison.mpi.SegAttr;
import madison.mpi.SegDef;
import madison.mpi.SegDefBean;
import madison.mpi.SegHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service for transaction history
 *
 */
public class HistoryServiceImpl extends BaseLogic implements HistoryService
{

    /** copyright statement */
    public static final String copyright
            = "Licensed Materials -- Property of IBM\n"
            + "(c) Copyright IBM Corp. 2013, 2014\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final Log log = LogFactory.getLog(HistoryServiceImpl.class);
    /**
     * Injected through setMetadataCache and used by the history-enabled checks; the read methods
     * instead use the cache carried by ServiceData.
     */
    private MetadataCache cache;
    /**
     * Injected through setMemService; it supplies the memRecno and entity criteria used by most
     * read methods, so it must be set before they are called.
     */
    private MemberService memService;

    public void setMetadataCache(MetadataCache cache)
    {
        this.cache = cache;
    }

    public MetadataCache getMetadataCache()
    {
        return cache;
    }

    public void setMemService(MemberService memService)
    {
        this.memService = memService;
    }

    public MemberService getMemService()
    {
        return memService;
    }

    /**
     * Shared by every instance. It breaks ties between EntXeia rows with the same caudRecno and
     * sorts each chunk of EntXeia rows in getMemRecnosForEntRecno.
     */
    private static EntXeiaComparator _entXeiaComparator = new EntXeiaComparator();

    @Override
    public boolean isMemberTypeHistoryEnabled(int memTypeno)
    {
        // An unknown memTypeno is treated as an error and throws, rather than being reported as
        // history disabled.
        MemType memType = cache.getMemTypeForMemTypeno(memTypeno);
        if (memType == null)
        {
            log.error("memType for memTypeno [" + memTypeno + "] not found");
            throw new RuntimeException("invalid memTypeno [" + memTypeno + "]");
        }
        // Only the exact flag value "Y" enables history; any other value returns false.
        return memType.getHasHistory().equals("Y");
    }

    @Override
    public boolean isAnyRelTypeHistoryEnabled()
    {
        return (cache.isAnyRelTypeHistoryEnabled());
    }

    @Override
    public boolean isRelTypeHistoryEnabled(int relTypeno)
    {
        /* Short circuit if no relTypes enabled */
        if (!isAnyRelTypeHistoryEnabled())
        {
            // When no relationship type has history, the lookup is skipped, so even an unknown
            // relTypeno returns false here instead of throwing.
            return false;
        }

        // Reached only when at least one relationship type has history, so from here on an unknown
        // relTypeno throws.
        RelType relType = cache.getRelType(relTypeno);

        if (relType == null)
        {
            log.error("relType for relTypeno [" + relTypeno + "] not found");
            throw new RuntimeException("invalid relTypeno [" + relTypeno + "]");
        }
        return relType.getHasHistory().equals("Y");
    }

    @Override
    public boolean isHistoryEnabled(String segCode)
    {
        // Resolves the code through the Meta singleton and delegates to the SegDef overload, so
        // both overloads share one rule.
        SegDef segDef = Meta.getInstance().getSegDefByCode(segCode);

        if (segDef == null)
        {
            log.error("segDef for segCode [" + segCode + "] not found");
            throw new RuntimeException("invalid segCode [" + segCode + "]");
        }
        return isHistoryEnabled(segDef);
    }

    @Override
    public boolean isHistoryEnabled(SegDef segDef)
    {
        // The segment header is looked up by segRecno. A SegDef whose recno is not in the cache is
        // an error, not a disabled segment.
        SegHead segHead = cache.getSegHead(segDef.getSegRecno());
        if (segHead == null)
        {
            log.error("segHead for segCode [" + segDef.getSegCode() + "], segRecno [" + segDef.getSegRecno() + "] not found");
            throw new RuntimeException("invalid segDef segCode [" + segDef.getSegCode() + "], segRecno [" + segDef.getSegRecno() + "]");
        }

        // "Y".equals is used, so a null flag yields false instead of throwing.
        boolean enabled = "Y".equals(segHead.getHasHistory());
        if (enabled && log.isTraceEnabled())
        {
            log.trace("history enabled for segCode [" + segDef.getSegCode() + "]");
        }
        return enabled;
    }

    /**
     * internal method for historizing on DELETE or UPDATE
     *
     * @param action - action enum
     * @param serviceData - service data
     * @param bean - bean to historize
     */
    protected void historize(HistoryService.ACTION action, ServiceData serviceData, SegDefBean bean)
    {
        // RelLink beans are gated by their relationship type's flag; every other bean is gated by
        // its segment's flag and is then cast to RelAttrBean, so any other bean type must be a
        // RelAttrBean or the cast fails.
        boolean isRelLink = bean instanceof RelLink;

        /* Short circuit if this type does not have history enabled. */
        if (isRelLink)
        {
            if (!isRelTypeHistoryEnabled(((RelLink) bean).getRelTypeno()))
            {
                return;
            }
        }
        else if (!isHistoryEnabled(bean.getSegDef()))
        {
            return;
        }

        // History rows are tied to the current audit head's audRecno. Without one, nothing is
        // written and the call only logs a warning and returns.
        AudHead audHead = serviceData.getAudHead();

        if (audHead == null)
        {
            log.warn("cannot historize [" + action + "] with null audHead for bean " + bean);
            return;
        }

        // The same audRecno stamps every history row written by this call; the executor reports
        // how many rows it inserted, and that count is used only for trace logging.
        long audRecno = audHead.getAudRecno();
        int result = 0;

        if (isRelLink)
        {
            // RelLink rows go to the RelLink history executor, which needs no segment code.
            RelLinkHistoryExecutor executor = getPersistenceExecutor(RelLinkHistoryExecutor.class, true);
            if (HistoryService.ACTION.UPDATE.equals(action))
            {
                result = executor.historizeUpdate((RelLink) bean, audRecno);
            }
            else
            {
                result = executor.historizeDelete((RelLink) bean, audRecno);
            }
        }
        else
        {
            // Attribute beans are written per segment, so the executor is given the bean's segment
            // code with each call.
            RelAttrHistoryExecutor executor = getPersistenceExecutor(RelAttrHistoryExecutor.class, true);
            String segCode = bean.getSegDef().getSegCode();

            if (HistoryService.ACTION.UPDATE.equals(action))
            {
                result = executor.historizeUpdate(segCode, (RelAttrBean) bean, audRecno);
            }
            else
            {
                result = executor.historizeDelete(segCode, (RelAttrBean) bean, audRecno);
            }
        }

        if (log.isTraceEnabled())
        {
            log.trace("historize [" + action + "] at audRecno [" + audRecno + "] for bean " + bean + ", [" + result + "] history rows inserted");
        }
    }

    @Override
    public void historizeUpdate(ServiceData serviceData, SegDefBean bean)
    {
        historize(HistoryService.ACTION.UPDATE, serviceData, bean);
    }

    @Override
    public void historizeDelete(ServiceData serviceData, SegDefBean bean)
    {
        historize(HistoryService.ACTION.DELETE, serviceData, bean);
    }

    @Override
    public MemHeadHistory getMemHead(ServiceData serviceData, long audRecno, long memRecno)
    {
        // Wraps the single id in a list and reuses the batch query, so both paths share one
        // filtering rule.
        List<Long> memRecnos = new ArrayList<Long>();
        memRecnos.add(Long.valueOf(memRecno));
        List<MemHeadHistory> results = getMemHeads(serviceData, audRecno, memRecnos);
        // Returns null when no version of the member exists at or before audRecno; otherwise
        // returns the one version kept by removeStaleMemHeads.
        return (results.isEmpty() ? null : results.get(0));
    }

    @Override
    public List<MemHeadHistory> getMemHeads(final ServiceData serviceData, final long audRecno, final List<Long> memRecnos)
    {
        // These locals are final because the anonymous InClauseLogic below reads them; results
        // collects rows from every chunk.
        final MemberService memberSvc = getMemService();
        final List<MemHeadHistory> results = new ArrayList<MemHeadHistory>();
        final MemHeadHistoryExecutor executor = getPersistenceExecutor(MemHeadHistoryExecutor.class);

        /* Anonymous inner class for doing IN-clause processing */
        final InClauseLogic memHeadHistoryGetLogic = new InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex)
            {
                // Each execute call handles only the slice of memRecnos between the indexes it is
                // given, so one query never carries the whole list.
                List<Long> memRecnoSubList = memRecnos.subList(startIndex, endIndex);

                SegmentValueCriteria criteria = new SegmentValueCriteria(MemHead.class.getSimpleName());
                memberSvc.addMemRecnosCriteria(criteria, memRecnoSubList);
                // Keeps only versions whose maudRecno is at or before the requested point, newest
                // first.
                criteria.addConjunction("maudRecno", Operator.LTE, Long.valueOf(audRecno));
                criteria.getOrderCriteria().addFieldByName("maudRecno");
                criteria.getOrderCriteria().setOrder(Order.DESCENDING);

                /* Don't need all versions in this particular case - only the one closest to specified audRecno */
                if (memRecnoSubList.size() == 1)
                {
                    // With one id, the newest matching row is the answer, so a limit of 1 is
                    // enough. With several ids a limit would cut off other members' rows, so none
                    // is set.
                    criteria.setMaxResults(1);
                }

                if (log.isTraceEnabled())
                {
                    log.trace("getMemHeadHistory: " + criteria.toString());
                }

                results.addAll(executor.list(criteria));
            }
        };

        doCriteriaWithInClause(memHeadHistoryGetLogic, memRecnos.size());

        // A chunk can return several versions per member. Because each chunk is ordered by
        // maudRecno descending, the first row seen for a memRecno is its latest version at or
        // before audRecno, and removeStaleMemHeads keeps only that one.
        return removeStaleMemHeads(results);
    }

    /**
     * Remove rows from an MPIMEMHEAD_HIST list that is in descending order that
     * are not the version of the id that is closest to the specified audRecno.
     *
     * @param memHeads MPIMEMHEAD_HIST rows in descending order
     * @return MPIMEMHEAD_HIST row list with only most recent row for each MemRecno
     */
    protected List<MemHeadHistory> removeStaleMemHeads(List<MemHeadHistory> memHeads)
    {
        /* Short circuit */
        if (memHeads.size() < 2)
        {
            // Zero or one row cannot hold a duplicate memRecno, so the same list instance is
            // returned unchanged.
            return memHeads;
        }

        List<MemHeadHistory> results = new ArrayList<MemHeadHistory>();
        long size = memHeads.size();
        // Tracks memRecnos already kept; later rows for the same memRecno are older versions and
        // are skipped.
        Set<Long> visitedMemRecnos = new HashSet<Long>();

        for (MemHeadHistory memHeadHistory : memHeads)
        {
            if (visitedMemRecnos.contains(memHeadHistory.getMemRecno()))
            {
                continue;
            }
            results.add(memHeadHistory);
            visitedMemRecnos.add(memHeadHistory.getMemRecno());
            if (visitedMemRecnos.size() == size) // found all
            {
                break; // stop processing
            }
        }
        return results;
    }

    @Override
    public List<MemAttrRow> getMemAttrRows(final ServiceData serviceData,
                                           final long audRecno,
                                           final Map<Long, Integer> memRecnoToSrcRecno,
                                           final Set<String> attrCodes)
    {
        // A fresh empty list is returned for empty input, so callers never receive null.
        List<MemAttrRow> results = new ArrayList<MemAttrRow>();

        /* Short circuit if no member recnos or attributes */
        if (memRecnoToSrcRecno.isEmpty() || attrCodes.isEmpty())
        {
            return results;
        }

        // The map keys are copied into a list so the chunking logic can take index-based subLists;
        // the map's iteration order decides which ids share a chunk.
        final List<Long> memRecnos = new ArrayList<Long>(memRecnoToSrcRecno.keySet());

        // This local deliberately shadows the cache field, so lookups here use the cache carried
        // by the ServiceData.
        final MetadataCache cache = serviceData.getCache();
        final Meta meta = Meta.getInstance();
        final MemberService memberSvc = getMemService();

        for (String attrCode : attrCodes)
        {
            // Each attribute code maps to one SegAttr, which gives its segment and attrRecno. One
            // chunked query series runs per attribute, and its rows are appended to results in
            // attrCodes iteration order.
            SegAttr segAttr = cache.getSegAttrForAttrCode(attrCode);
            final String segCode = segAttr.getSegCode();
            final SegDef segDef = meta.getSegDefByCode(segCode);
            final int segRecno = segDef.getSegRecno();
            final int attrRecno = segAttr.getAttrRecno();
            final List<MemAttrRow> attrRows = new ArrayList<MemAttrRow>();
            final MemAttrExecutor executor = getPersistenceExecutor(MemAttrExecutor.class);

            /* Anonymous inner class for doing IN-clause processing */
            InClauseLogic memAttrRowGetLogic = new InClauseLogic()
            {
                @Override
                public void execute(int startIndex, int endIndex)
                {
                    List<Long> memRecnoSubList = memRecnos.subList(startIndex, endIndex);
                    // The member service builds the base criteria for this segment, slice of
                    // members and attribute. Only the maudRecno upper bound is added here, with no
                    // ordering and no stale filtering.
                    SegmentValueCriteria criteria = memberSvc.getMemAttrRowsCriteria(serviceData, segDef, memRecnoSubList, attrRecno);
                    criteria.addConjunction("maudRecno", Operator.LTE, Long.valueOf(audRecno));

                    if (log.isTraceEnabled())
                    {
                        log.trace("getMemAttrRows: attrCode '" + attrCode + "': " + criteria.toString());
                    }

                    attrRows.addAll(executor.list(segDef.getSegCode(), criteria));
                }
            };

            // Runs execute over index ranges that together cover every memRecno once; all rows
            // land in attrRows.
            doCriteriaWithInClause(memAttrRowGetLogic, memRecnos.size());

            /* filter out rows for attributes that the caller does not have permission to access */
            if (!attrRows.isEmpty() && !hasAllReadPermissions(serviceData.getGrpHeads()))
            {
                // Skipped when the caller's groups can read everything. Otherwise each row is
                // checked against the srcRecno that memRecnoToSrcRecno gives for that row's
                // member, because readability can differ by source.
                List<MemAttrRow> filteredAttrRows = new ArrayList<MemAttrRow>();
                for (MemAttrRow attrRow : attrRows)
                {
                    if (isSegSrcAttrReadable(serviceData.getGrpHeads(), cache, segRecno, memRecnoToSrcRecno.get(attrRow.getMemRecno()), attrRecno))
                    {
                        filteredAttrRows.add(attrRow);
                    }
                }
                // attrRows is final (the anonymous class captures it), so it is cleared and
                // refilled rather than reassigned.
                attrRows.clear();
                attrRows.addAll(filteredAttrRows);
            }

            if (log.isTraceEnabled())
            {
                log.trace("getMemAttrRows: attrCode '" + attrCode + "': " + attrRows.size() + " results");
            }

            results.addAll(attrRows);
        }
        return results;
    }

    @Override
    public void populateMemAttrRecnoToKeys(List<MemAttrRow> rows,
                                           Map<Integer, Set<RecnoSeqnoKey>> attrRecnoToKeys)
    {
        for (MemAttrRow row : rows)
        {
            // Keys are grouped by attrRecno; a group's set is created and stored on first use, so
            // the caller's map grows in place.
            Set<RecnoSeqnoKey> keys = attrRecnoToKeys.get(row.getAttrRecno());
            if (keys == null)
            {
                keys = new HashSet<RecnoSeqnoKey>();
                attrRecnoToKeys.put(row.getAttrRecno(), keys);
            }
            // The key is the (memRecno, memSeqno) pair. Equal pairs collapse in the set, and later
            // history reads use these keys to skip rows that current data already covers.
            keys.add(new RecnoSeqnoKey(row.getMemRecno(), row.getMemSeqno()));
        }
    }

    @Override
    public void populateRelAttrRecnoToKeys(List<RelAttrBean> beans,
                                           Map<Integer, Set<RecnoSeqnoKey>> attrRecnoToKeys)
    {
        for (RelAttrBean bean : beans)
        {
            // Same grouping as for member attributes, but keyed by relAttrRecno.
            Set<RecnoSeqnoKey> keys = attrRecnoToKeys.get(bean.getRelAttrRecno());
            if (keys == null)
            {
                keys = new HashSet<RecnoSeqnoKey>();
                attrRecnoToKeys.put(bean.getRelAttrRecno(), keys);
            }
            // For relationship attributes the pair is (relLinkno, relSeqno), held in the same
            // RecnoSeqnoKey type as member keys.
            keys.add(new RecnoSeqnoKey(bean.getRelLinkno(), bean.getRelSeqno()));
        }
    }

    @Override
    public SegmentValueCriteria getMemAttrRowHistory(String segCode,
                                                     long audRecno,
                                                     List<Long> memRecnos,
                                                     int attrRecno)
    {
        // Builds the criteria for one attribute of the given members at or before audRecno.
        SegmentValueCriteria criteria = new SegmentValueCriteria(segCode);
        criteria = getMemService().addMemRecnosCriteria(criteria, memRecnos);
        criteria.addConjunction("attrRecno", Operator.EQ, Integer.valueOf(attrRecno));
        criteria.addConjunction("MaudRecno", Operator.LTE, Long.valueOf(audRecno));
        // Newest first is required: removeStaleDynamicHistoryBeans keeps only the first row seen
        // per key, so this order makes that row the latest version.
        criteria.getOrderCriteria().addFieldByName("maudRecno");
        criteria.getOrderCriteria().setOrder(Order.DESCENDING);
        return criteria;
    }

    @Override
    public List<MemAttrRowHistory> getMemAttrRowHistory(final ServiceData serviceData,
                                                        final long audRecno,
                                                        final Map<Integer, Set<RecnoSeqnoKey>> attrRecnoToKeys,
                                                        final Map<Long, Integer> memRecnoToSrcRecno,
                                                        final Set<String> attrCodes)
    {
        // Follows the same per-attribute, chunked, permission-filtered flow as getMemAttrRows,
        // then also drops stale versions.
        List<MemAttrRowHistory> results = new ArrayList<MemAttrRowHistory>();

        /* Short circuit if no member recnos or attributes */
        if (memRecnoToSrcRecno.isEmpty() || attrCodes.isEmpty())
        {
            return results;
        }

        // Copied into a list so chunks can be taken by index.
        final List<Long> memRecnos = new ArrayList<Long>(memRecnoToSrcRecno.keySet());

        final Meta meta = Meta.getInstance();
        final MetadataCache cache = serviceData.getCache();

        for (String attrCode : attrCodes)
        {
            // Resolves the attribute to its segment and attrRecno; both are captured as finals for
            // the anonymous class.
            SegAttr segAttr = cache.getSegAttrForAttrCode(attrCode);
            final SegDef segDef = meta.getSegDefByCode(segAttr.getSegCode());
            final String segCode = segDef.getSegCode();
            final int segRecno = segDef.getSegRecno();
            final int attrRecno = segAttr.getAttrRecno();
            final List<MemAttrRowHistory> attrRows = new ArrayList<MemAttrRowHistory>();
            final MemAttrHistoryExecutor executor = getPersistenceExecutor(MemAttrHistoryExecutor.class);

            /* Anonymous inner class for doing IN-clause processing */
            InClauseLogic memAttrRowHistoryGetLogic = new InClauseLogic()
            {
                @Override
                public void execute(int startIndex, int endIndex)
                {
                    List<Long> memRecnoSubList = memRecnos.subList(startIndex, endIndex);

                    // Reuses the public criteria builder, so the query condition and its
                    // descending order are defined in one place.
                    SegmentValueCriteria criteria = getMemAttrRowHistory(segCode, audRecno, memRecnoSubList, attrRecno);

                    if (log.isTraceEnabled())
                    {
                        log.trace("getMemAttrRowHistory: attrCode '" + attrCode + "': " + criteria.toString());
                    }

                    attrRows.addAll(executor.list(segCode, criteria));
                }
            };

            doCriteriaWithInClause(memAttrRowHistoryGetLogic, memRecnos.size());

            /* filter out rows for attributes that the caller does not have permission to access */
            if (!attrRows.isEmpty() && !hasAllReadPermissions(serviceData.getGrpHeads()))
            {
                // Same per-source permission check as getMemAttrRows. It runs before stale
                // filtering, so rows the caller cannot read never add keys to attrRecnoToKeys.
                List<MemAttrRowHistory> filteredAttrRows = new ArrayList<MemAttrRowHistory>();
                for (MemAttrRowHistory attrRow : attrRows)
                {
                    if (isSegSrcAttrReadable(serviceData.getGrpHeads(), cache, segRecno, memRecnoToSrcRecno.get(attrRow.getMemRecno()), attrRecno))
                    {
                        filteredAttrRows.add(attrRow);
                    }
                }
                attrRows.clear();
                attrRows.addAll(filteredAttrRows);
            }

            // An empty result skips stale filtering, so no key set is created in the caller's map
            // for this attribute.
            List<MemAttrRowHistory> noStaleAttrRows;

            if (attrRows.isEmpty())
            {
                noStaleAttrRows = new ArrayList<MemAttrRowHistory>();
            }
            else
            {
                if (log.isTraceEnabled())
                {
                    log.trace("getMemAttrRowHistory: attrCode '" + attrCode + "': " + attrRows.size() + " results from history table");
                }

                // The key set for this attrRecno lives in the caller's map. Keys already placed
                // there, for example by populateMemAttrRecnoToKeys or an earlier call, cause
                // matching history rows to be dropped.
                Set<RecnoSeqnoKey> keys = attrRecnoToKeys.get(attrRecno);
                if (keys == null)
                {
                    keys = new HashSet<RecnoSeqnoKey>();
                    attrRecnoToKeys.put(attrRecno, keys);
                }

                // Worked example: with audRecno 100, a key seen first with daudRecno 0 is kept,
                // and later rows with the same key are dropped as older versions.
                noStaleAttrRows = removeStaleDynamicHistoryBeans(keys, attrRows, audRecno);
            }

            if (log.isTraceEnabled())
            {
                log.trace("getMemAttrRowHistory: attrCode '" + attrCode + "': " + noStaleAttrRows.size() + " results");
            }

            results.addAll(noStaleAttrRows);
        }
        return results;
    }

    /**
     * filter out stale MPIMEMATTR_HIST/MPIRELATTR_HIST bean rows
     *
     * @param keys - map of recnos/seqnos that have already been seen (MemRecno/MemSeqno or RelLinknos/RelSeqno)
     * @param beans - beans to filter
     * @param audRecno - audit recno at time of historical point
     * @return beans list that has only beans that are not stale
     */
    protected <T extends DynamicHistoryBean> List<T> removeStaleDynamicHistoryBeans(Set<RecnoSeqnoKey> keys, List<T> beans, long audRecno)
    {
        // Example with audRecno 100: for key K, the first row has daudRecno 95, so K is recorded
        // but the row is dropped because it ended at 95. A later row for K is also dropped,
        // because K is already in keys. keys.add runs first, so keys grow even for rejected rows.
        List<T> results = new ArrayList<T>();
        for (T bean : beans)
        {
            // current row is not stale if:
            // (1) it has not yet been seen (ie, has not superseded another row within the service method call)
            // (2) it has a 0 daudRecno (it is current, so cannot be stale)
            // (3) it has a daudRecno greater than the historical audRecno (it is not stale)
            if (keys.add(bean.getRecnoSeqnoKey())
                    && ((bean.getDaudRecno() == 0) || (bean.getDaudRecno() > audRecno)))
            {
                // Kept only if the key was new and the row had not ended by audRecno (daudRecno 0,
                // or greater than audRecno).
                results.add(bean);
            }
        }
        return results;
    }

    @Override
    public long getEntRecnoForMember(final ServiceData serviceData, final String entType, final long audRecno, final long memRecno)
    {
        /* Find the current EntRecno for the member. */
        List<Long> memRecnos = new ArrayList<Long>();
        // The criteria builder takes a list, so the single member is wrapped in one.
        memRecnos.add(Long.valueOf(memRecno));
        SegmentValueCriteria criteria = getMemService().getEntRowsCriteria(serviceData, entType, "EntLink", memRecnos);

        if (log.isTraceEnabled())
        {
            log.trace("getEntLinks.criteria: " + criteria.toString());
        }

        List<EntLink> entLinks = getPersistenceExecutor(EntLinkExecutor.class).list(entType, criteria);

        // Stays 0 if no EntLink row matches memRecno. If several match, the last one in list order
        // wins.
        long entRecno = 0L;
        for (EntLink entLink : entLinks)
        {
            if (entLink.getMemRecno() == memRecno) // should be only one if data is good
            {
                entRecno = entLink.getCurEntRecno();
            }
        }

        /* Search for EntXeia rows with higher caudRecno than supplied audRecno */

        criteria = getMemService().getEntRowsCriteria(serviceData, entType, "EntXeia", memRecnos);
        // Only EntXeia rows after the requested point matter, and rows with prevEntRecno 0 are
        // excluded. They are read earliest caudRecno first.
        criteria.addConjunction("caudRecno", Operator.GT, Long.valueOf(audRecno));
        criteria.addConjunction("prevEntRecno", Operator.NE, Long.valueOf(0L));
        criteria.getOrderCriteria().addFieldByName("caudRecno");
        criteria.getOrderCriteria().setOrder(Order.ASCENDING);

        /* only the first few rows in caudRecno order are needed */
        criteria.setMaxResults(3);

        if (log.isTraceEnabled())
        {
            log.trace("getEntXeias.criteria: " + criteria.toString());
        }

        // At most three rows are read. That is enough to see every row at the lowest caudRecno in
        // the expected case, plus one row of the next tier.
        List<EntXeia> entXeias = getPersistenceExecutor(EntXeiaExecutor.class).list(entType, criteria);

        // No qualifying EntXeia row after audRecno, so the current entRecno from EntLink is
        // returned.
        if (entXeias.isEmpty())
        {
            return entRecno;
        }

        EntXeia minEntXeia = null;
        // Counts the rows sharing the lowest caudRecno; it starts at 1 for the first row, which
        // always sets minEntXeia.
        int sameCaudRecnoCount = 1; // (there is always at least one low caudRecno value returned)
        for (EntXeia entXeia : entXeias)
        {
            if (minEntXeia == null)
            {
                minEntXeia = entXeia;
            }
            else if (minEntXeia.getCaudRecno() < entXeia.getCaudRecno())
            {
                break; // found next tier, stop processing
            }
            else // same caudRecno row
            {
                sameCaudRecnoCount++;
                // A tie at the same caudRecno is broken by the shared comparator; a positive
                // result means the new row ranks first, so it becomes minEntXeia.
                int compareResult = _entXeiaComparator.compare(minEntXeia, entXeia);
                if (log.isTraceEnabled())
                {
                    log.trace("getEntRecnoForMember: comparing 2 EntXeia rows: result=" + compareResult
                              + "\nminEntXeia " + minEntXeia + "\nentXeia " + entXeia);
                }
                if (compareResult > 0)
                {
                    minEntXeia = entXeia;
                }
            }
        }

        // Example with audRecno 40: rows at caudRecno 50, 50 and 70. The two rows at 50 are
        // compared, the loop stops at 70, and the winner's prevEntRecno is returned.
        entRecno = minEntXeia.getPrevEntRecno();

        // With the limit of three, the count exceeds 2 only when all three returned rows share the
        // lowest caudRecno; it is only logged.
        if (sameCaudRecnoCount > 2) // more than two rows with same caudRecno
        {
            log.warn("getEntRecnoForMember: Retrieved unexpected # of entXeia rows (" + sameCaudRecnoCount + "): " + entXeias);
        }

        return entRecno;
    }

    @Override
    public void getMemRecnosForEntRecno(final ServiceData serviceData,
                                        final String entType,
                                        final long audRecno,
                                        final long entRecno,
                                        Set<Long> curMemRecnos,
                                        Set<Long> allMemRecnos)
    {
        if (log.isTraceEnabled())
        {
            log.trace("getMemRecnosForEntRecno: entType '" + entType + "', audRecno '" + audRecno + "', entRecno '" + entRecno + "'");
        }

        // Both output sets are cleared first, so they hold only this call's results even if the
        // caller reuses them.
        curMemRecnos.clear();
        allMemRecnos.clear();

        // curMemRecnos comes from the executor's current-entRecno query. prevMemRecnos comes from
        // its previous-entRecno query; both are bounded by audRecno inside the executor.
        HistoryServiceExecutor executor = getPersistenceExecutor(HistoryServiceExecutor.class);

        // get everything on current entity's EntLink records first (if any)
        curMemRecnos.addAll(executor.getMemRecnosForCurEntRecno(entType, audRecno, entRecno));

        if (log.isDebugEnabled())
        {
            log.debug(curMemRecnos.size() + " curMemRecnos found");
        }
        if (log.isTraceEnabled())
        {
            log.trace("curMemRecnos=" + curMemRecnos);
        }

        Set<Long> prevMemRecnos = new HashSet<Long>(executor.getMemRecnosForPrevEntRecno(entType, audRecno, entRecno));

        if (log.isDebugEnabled())
        {
            log.debug(prevMemRecnos.size() + " prevMemRecnos found");
        }
        if (log.isTraceEnabled())
        {
            log.trace("prevMemRecnos=" + prevMemRecnos);
        }

        // allMemRecnos is the union, so a member returned by both queries appears once.
        allMemRecnos.addAll(curMemRecnos);
        allMemRecnos.addAll(prevMemRecnos);
    }

    @Override
    public List<Long> getMemRecnosForEntRecno(final ServiceData serviceData,
                                              final String entType,
                                              final long audRecno,
                                              final long entRecno)
    {
        // Both sets are local, so the in-place changes made by removeMemRecnosForEntRecno do not
        // reach any caller.
        Set<Long> curMemRecnos = new HashSet<Long>();
        Set<Long> allMemRecnos = new HashSet<Long>();

        getMemRecnosForEntRecno(serviceData, entType, audRecno, entRecno, curMemRecnos, allMemRecnos);
        // If no member was ever linked to this entity, the EntXeia query is skipped and an empty
        // list is returned.
        if (allMemRecnos.isEmpty())
        {
            return new ArrayList<Long>(); // no members to consider
        }

        // find reassignments after the specified audRecno
        final List<EntXeia> entXeias = new ArrayList<EntXeia>();
        // Built from a set, so memRecnos are distinct and each member's EntXeia rows come from
        // exactly one chunk.
        final List<Long> allMemRecnoList = new ArrayList<Long>(allMemRecnos);
        final MemberService memService = getMemService();
        final EntXeiaExecutor executor = getPersistenceExecutor(EntXeiaExecutor.class);

        /* Anonymous Inner class for buffered queries */
        InClauseLogic entXeiaGetLogic = new InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex)
            {
                List<Long> memRecnoSubList = allMemRecnoList.subList(startIndex, endIndex);

                SegmentValueCriteria criteria = memService.getEntRowsCriteria(serviceData, entType, "EntXeia", memRecnoSubList);
                criteria.addConjunction("CaudRecno", Operator.GT, Long.valueOf(audRecno));
                criteria.addConjunction("prevEntRecno", Operator.NE, Long.valueOf(0L));
                criteria.getOrderCriteria().addFieldByName("caudRecno");
                criteria.getOrderCriteria().setOrder(Order.ASCENDING);

                if (log.isTraceEnabled())
                {
                    log.trace("EntXeia.criteria=" + criteria.toString());
                }

                List<EntXeia> subEntXeias = executor.list(entType, criteria);
                // Sorting happens per chunk, not over the whole list. Since a member's rows all
                // come from one chunk, each member's rows stay in comparator order, which
                // removeMemRecnosForEntRecno relies on when taking the first row per member.
                Collections.sort(subEntXeias, _entXeiaComparator);
                entXeias.addAll(subEntXeias);
            }
        };

        doCriteriaWithInClause(entXeiaGetLogic, allMemRecnoList.size());

        // The size of allMemRecnos is passed as the total, so the scan can stop early and so
        // members without any EntXeia row can be detected.
        List<Long> memRecnos = removeMemRecnosForEntRecno(curMemRecnos, allMemRecnos.size(), entXeias, entRecno);

        if (log.isTraceEnabled())
        {
            log.trace("getMemRecnosForEntRecno: memRecnos=" + memRecnos);
        }

        return memRecnos;
    }

    @Override
    public List<Long> removeMemRecnosForEntRecno(final Set<Long> curMemRecnos,
                                                 final int totalMemRecnos,
                                                 final List<EntXeia> entXeias,
                                                 final long entRecno)
    {
        // Returns a copy of the current members, so later changes to the list do not touch the
        // input set.
        if (entXeias.isEmpty())
        {
            return new ArrayList<Long>(curMemRecnos); // nothing changed since audRecno
        }

        // Example: curMemRecnos {1,2}, total 3. Member 3's row has prevEntRecno equal to entRecno;
        // member 1's row points elsewhere. The result is {3}; member 2 is unvisited, so
        // curMemRecnos becomes {2} and the result is {3,2}. The caller's curMemRecnos set is
        // changed in place.
        Set<Long> results = new HashSet<Long>();
        Set<Long> visitedMemRecnos = new HashSet<Long>();

        /*
         * Only the first EntXeia row seen for each MemRecno is considered: if its previous
         * EntRecno is this entity, the member belonged here at the time.
         */
        for (EntXeia entXeia : entXeias)
        {
            // Only the first row per member counts; later rows for a member are later
            // reassignments and are ignored.
            if (visitedMemRecnos.contains(entXeia.getMemRecno()))
            {
                continue;
            }
            if (entXeia.getPrevEntRecno() == entRecno)
            {
                results.add(entXeia.getMemRecno());
            }

            visitedMemRecnos.add(entXeia.getMemRecno());

            // Once every member has been visited the rest of the list cannot change the answer,
            // and the fallback for unvisited members below is skipped.
            if (visitedMemRecnos.size() == totalMemRecnos) // found all
            {
                break; // stop processing
            }
        }

        // some members were not reassigned
        if (visitedMemRecnos.size() < totalMemRecnos)
        {
            // remove the members that were reassigned
            curMemRecnos.removeAll(visitedMemRecnos);
            // add the current members that were not reassigned
            results.addAll(curMemRecnos);
        }
        // A set collects the results, so a member found both by EntXeia and among the unvisited
        // current members appears once.
        return new ArrayList<Long>(results);
    }

    @Override
    public RelLinkHistory getRelLinkHistory(ServiceData serviceData, long relLinkno, long audRecno)
    {
        // One RelLink is selected by relLinkno.
        SegmentValueCriteria criteria = new SegmentValueCriteria(RelLink.class.getSimpleName());
        criteria.addConjunction("relLinkno", Operator.EQ, Long.valueOf(relLinkno));

        // A non-positive audRecno means no point-in-time bound: no ordering or limit is set, and
        // the first row the executor returns is used.
        if (audRecno > 0)
        {
            criteria.addConjunction("maudRecno", Operator.LTE, Long.valueOf(audRecno));
            criteria.getOrderCriteria().addFieldByName("maudRecno");
            criteria.getOrderCriteria().setOrder(Order.DESCENDING);
            // Newest first with a limit of 1 gives the latest version at or before audRecno.
            criteria.setMaxResults(1); // latest for specified audRecno
        }

        if (log.isTraceEnabled())
        {
            log.trace("getRelLinkHistory: relLinkno '" + relLinkno + "': " + criteria.toString());
        }

        List<RelLinkHistory> results = getPersistenceExecutor(RelLinkHistoryExecutor.class).list(criteria);
        if (results.isEmpty())
        {
            return null;
        }

        RelLinkHistory relLinkHistory = results.get(0);
        // Example with audRecno 100: a latest version with daudRecno 90 had ended by then, so null
        // is returned; with daudRecno 120 or 0 the row is returned.
        if (audRecno > 0 && relLinkHistory.getDaudRecno() != 0 && relLinkHistory.getDaudRecno() <= audRecno)
        {
            // no longer existed at that time, cleared -- filter from results
            return null;
        }
        return relLinkHistory;
    }

    @Override
    public List<RelLink> getRelLinks(ServiceData serviceData, long entRecno, long audRecno, int relTypeno, String dirType)
    {
        List<Long> entRecnoList = new ArrayList<Long>();
        entRecnoList.add(Long.valueOf(entRecno));
        // The single entRecno is wrapped in a list for the executor; filtering by relTypeno,
        // direction and audRecno happens inside the executor.
        List<RelLink> relLinks = getPersistenceExecutor(HistoryServiceExecutor.class).getRelLinks(relTypeno, dirType, entRecnoList, audRecno);

        if (log.isTraceEnabled())
        {
            log.trace("getRelLinks: " + relLinks.size() + " results");
        }

        return relLinks;
    }

    @Override
    public List<RelLinkHistory> getRelLinkHistory(final ServiceData serviceData, final Set<RecnoPairKey> recnoPairKeys, final long entRecno, final long audRecno,
                                                  final int relTypeno, final String dirType)
    {
        List<Long> entRecnoList = new ArrayList<Long>();
        entRecnoList.add(Long.valueOf(entRecno));

        // The rows come from the executor already limited to this entity, relationship type,
        // direction and audRecno.
        List<RelLinkHistory> resultHistoryBeans =
                getPersistenceExecutor(HistoryServiceExecutor.class).getRelLinkHistory(relTypeno, dirType, entRecnoList, audRecno);

        if (log.isTraceEnabled())
        {
            log.trace("getRelLinkHistory: " + resultHistoryBeans.size() + " results from history table");
        }

        List<RelLinkHistory> historyBeans = null;

        if (!resultHistoryBeans.isEmpty())
        {
            historyBeans = new ArrayList<RelLinkHistory>();
            // recnoPairKeys is caller-owned and updated in place. The first row seen per (left,
            // right) entRecno pair wins, so the executor's row order decides which version is
            // kept. Pairs are recorded even for rows then dropped because their daudRecno is at or
            // before audRecno.
            for (RelLinkHistory historyBean : resultHistoryBeans)
            {
                // current row is not stale if:
                // (1) it has not yet been seen (ie, has not superseded another row within the service method call)
                // (2) it has a 0 daudRecno (it is current, so cannot be stale)
                // (3) it has a daudRecno greater than the historical audRecno (it is not stale)
                if (recnoPairKeys.add(new RecnoPairKey(historyBean.getEntRecnoLeft(), historyBean.getEntRecnoRight()))
                    && ((historyBean.getDaudRecno() == 0) || (historyBean.getDaudRecno() > audRecno)))
                {
                    historyBeans.add(historyBean);
                }
            }
        }
        else // no use creating blank list, return original
        {
            // With no rows, the same empty list instance from the executor is returned.
            historyBeans = resultHistoryBeans;
        }

        if (log.isTraceEnabled())
        {
            log.trace("getRelLinkHistory: " + historyBeans.size() + " results");
        }

        return historyBeans;
    }

    @Override
    public List<RelAttrBean> getRelAttrBeans(final ServiceData serviceData, final long audRecno, final List<Long> relLinknos, final Set<String> relAttrCodes)
    {
        List<RelAttrBean> relAttrBeans = new ArrayList<RelAttrBean>();

        /* Short circuit if no relLinknos or attributes */
        if (relLinknos.isEmpty() || relAttrCodes.isEmpty())
        {
            return relAttrBeans;
        }

        // As in the member methods, the cache carried by ServiceData is used, not the injected
        // field.
        final MetadataCache cache = serviceData.getCache();

        for (String relAttrCode : relAttrCodes)
        {
            // The code resolves to a relAttrRecno, then its segment code, then the segRecno that
            // the permission check needs.
            int relAttrRecno = cache.getRelAttrRecnoForRelAttrCode(relAttrCode);
            final String segCode = cache.getSegCodeForRelAttrRecno(relAttrRecno);
            int segRecno = cache.getSegRecnoForSegCode(segCode);
            final int attrRecno = relAttrRecno;

            // Permission is decided per attribute before any query, so an unreadable attribute
            // costs no database work. Unlike member attributes, no per-source check is made.
            if (!isAttributeReadable(serviceData.getGrpHeads(), cache, segRecno, relAttrRecno))
            {
                if (log.isTraceEnabled())
                {
                    log.trace("getRelAttrBeans: no read permission, filtering relAttrCode [" + relAttrCode + "]");
                }
                continue; // not readable, move onto next
            }

            final List<RelAttrBean> loopRelAttrBeans = new ArrayList<RelAttrBean>();
            final RelAttrExecutor executor = getPersistenceExecutor(RelAttrExecutor.class);

            /* Anonymous inner class for doing IN-clause processing */
            InClauseLogic relAttrBeanGetLogic = new InClauseLogic()
            {
                @Override
                public void execute(int startIndex, int endIndex)
                {
                    List<Long> relLinknoSubList = relLinknos.subList(startIndex, endIndex);

                    SegmentValueCriteria criteria = new SegmentValueCriteria(segCode);

                    // A single id uses an equality condition; larger slices use the list form of
                    // addConjunction.
                    if (relLinknoSubList.size() == 1)
                    {
                        criteria.addConjunction("relLinkno", Operator.EQ, relLinknoSubList.get(0));
                    }
                    else
                    {
                        criteria.addConjunction("relLinkno", relLinknoSubList);
                    }

                    criteria.addConjunction("relAttrRecno", Operator.EQ, Integer.valueOf(attrRecno));

                    // Only the upper bound on maudRecno is applied. No ordering is set because
                    // these current rows are not filtered for staleness.
                    criteria.addConjunction("maudRecno", Operator.LTE, Long.valueOf(audRecno));

                    if (log.isTraceEnabled())
                    {
                        log.trace("getRelAttrBeans: relAttrCode '" + relAttrCode + "': " + criteria.toString());
                    }

                    loopRelAttrBeans.addAll(executor.list(segCode, criteria));
                }
            };

            // Covers every relLinkno once across the chunks; rows are appended per attribute in
            // relAttrCodes order.
            doCriteriaWithInClause(relAttrBeanGetLogic, relLinknos.size());

            if (log.isTraceEnabled())
            {
                log.trace("getRelAttrBeans: relAttrCode '" + relAttrCode + "': " + loopRelAttrBeans.size() + " results");
            }

            relAttrBeans.addAll(loopRelAttrBeans);
        }
        return relAttrBeans;
    }

    @Override
    public List<RelAttrBeanHistory> getRelAttrBeanHistory(final ServiceData serviceData,
                                                          final long audRecno,
                                                          final Map<Integer, Set<RecnoSeqnoKey>> attrRecnoToKeys,
                                                          final List<Long> relLinknos,
                                                          final Set<String> relAttrCodes)
    {
        // Same per-attribute, permission-first flow as getRelAttrBeans, reading history rows and
        // then dropping stale versions.
        List<RelAttrBeanHistory> historyBeans = new ArrayList<RelAttrBeanHistory>();

        /* Short circuit if no relLinknos or attributes */
        if (relLinknos.isEmpty() || relAttrCodes.isEmpty())
        {
            return historyBeans;
        }

        final MetadataCache cache = serviceData.getCache();

        for (String relAttrCode : relAttrCodes)
        {
            int relAttrRecno = cache.getRelAttrRecnoForRelAttrCode(relAttrCode);
            final String segCode = cache.getSegCodeForRelAttrRecno(relAttrRecno);
            int segRecno = cache.getSegRecnoForSegCode(segCode);
            final int attrRecno = relAttrRecno;

            if (!isAttributeReadable(serviceData.getGrpHeads(), cache, segRecno, relAttrRecno))
            {
                if (log.isTraceEnabled())
                {
                    log.trace("getRelAttrBeanHistory: no read permission, filtering relAttrCode [" + relAttrCode + "]");
                }
                continue; // not readable, move onto next
            }

            final List<RelAttrBeanHistory> loopHistoryBeans = new ArrayList<RelAttrBeanHistory>();
            final RelAttrHistoryExecutor executor = getPersistenceExecutor(RelAttrHistoryExecutor.class);

            /* Anonymous inner class for doing IN-clause processing */
            InClauseLogic relAttrBeanGetLogic = new InClauseLogic()
            {
                @Override
                public void execute(int startIndex, int endIndex)
                {
                    List<Long> relLinknoSubList = relLinknos.subList(startIndex, endIndex);

                    SegmentValueCriteria criteria = new SegmentValueCriteria(segCode);

                    if (relLinknoSubList.size() == 1)
                    {
                        criteria.addConjunction("relLinkno", Operator.EQ, relLinknoSubList.get(0));
                    }
                    else
                    {
                        criteria.addConjunction("relLinkno", relLinknoSubList);
                    }

                    criteria.addConjunction("relAttrRecno", Operator.EQ, Integer.valueOf(attrRecno));

                    criteria.addConjunction("MaudRecno", Operator.LTE, Long.valueOf(audRecno));
                    // Newest first is required, because removeStaleDynamicHistoryBeans keeps only
                    // the first row per (relLinkno, relSeqno) key.
                    criteria.getOrderCriteria().addFieldByName("maudRecno");
                    criteria.getOrderCriteria().setOrder(Order.DESCENDING);

                    if (log.isTraceEnabled())
                    {
                        log.trace("getRelAttrBeans: relAttrCode '" + relAttrCode + "': " + criteria.toString());
                    }

                    loopHistoryBeans.addAll(executor.list(segCode, criteria));
                }
            };

            doCriteriaWithInClause(relAttrBeanGetLogic, relLinknos.size());

            // Holds either the stale-filtered rows or, when none were read, the empty list itself.
            List<RelAttrBeanHistory> resultHistoryBeans = null;

            if (!loopHistoryBeans.isEmpty())
            {
                if (log.isTraceEnabled())
                {
                    log.trace("getRelAttrBeanHistory: attrCode '" + relAttrCode + "': " + loopHistoryBeans.size() + " results from history table");
                }

                // The caller's map is keyed by relAttrRecno here. Keys placed by
                // populateRelAttrRecnoToKeys or an earlier call make matching history rows be
                // skipped, and new keys stay in the map.
                Set<RecnoSeqnoKey> keys = attrRecnoToKeys.get(relAttrRecno);
                if (keys == null)
                {
                    keys = new HashSet<RecnoSeqnoKey>();
                    attrRecnoToKeys.put(relAttrRecno, keys);
                }

                resultHistoryBeans = removeStaleDynamicHistoryBeans(keys, loopHistoryBeans, audRecno);
            }
            else
            {
                // Nothing was read, so no key set is created in the caller's map for this
                // attribute.
                resultHistoryBeans = loopHistoryBeans;
            }

            if (log.isTraceEnabled())
            {
                log.trace("getRelAttrBeanHistory: attrCode '" + relAttrCode + "': " + resultHistoryBeans.size() + " results");
            }

            historyBeans.addAll(resultHistoryBeans);
        }
        return historyBeans;
    }
}
