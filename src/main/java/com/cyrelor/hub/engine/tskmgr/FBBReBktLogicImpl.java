/*
 * Reads the rows that FBB re-bucketing works from: StrFreq rows newer than a given audit record
 * number, and MemBktd rows whose bucket hash is in a given list. getStrFreq logs and swallows
 * query failures and returns what it has. getMemBktd splits the hash list into slices, queries
 * each one, and throws if any slice fails.
 */
package com.cyrelor.hub.engine.tskmgr;

import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.Order;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.MemBktdExecutor;
import com.cyrelor.orm.executor.StrFreqExecutor;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.MemBktd;
import madison.mpi.StrFreq;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retrieves the StrFreq and MemBktd rows used for FBB re-bucketing.
 */
public class FBBReBktLogicImpl extends BaseLogic implements FBBReBktLogic {

    private static final Log log = LogFactory.getLog(FBBReBktLogicImpl.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public List<StrFreq> getStrFreq(long lastMaudRecno) {
        List<StrFreq> strFreqs = new ArrayList<StrFreq>();
        final StrFreqExecutor strFreqExecutor = getPersistenceExecutor(StrFreqExecutor.class, true);

        // Get the new strFreq records.
        if (log.isTraceEnabled()) {
            log.trace("Retrieving StrFreq rows...");
        }

        try {
            SegmentValueCriteria strFreqCriteria = new SegmentValueCriteria(StrFreq.class
                    .getSimpleName(), true);
            // Strictly greater than, so with lastMaudRecno 500 the row at 500 is left out and rows
            // from 501 up are returned.
            strFreqCriteria.addConjunction("maudrecno", Operator.GT, Long.valueOf(lastMaudRecno));
            strFreqs.addAll(strFreqExecutor.list(strFreqCriteria));
        } catch (Exception e) {
            // On failure the list stays empty, which the caller treats the same as finding no new
            // strings, so its mark does not move.
            log.error("Failed to get StrFreq rows.", e);
        }

        if (log.isDebugEnabled()) {
            log.debug("Retrieved " + strFreqs.size() + " StrFreq rows since maudRecno "
                    + lastMaudRecno + ".");
        }

        return strFreqs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<MemBktd> getMemBktd(List<Long> bktHash) {
        final List<MemBktd> memBktds = new ArrayList<MemBktd>();
        final MemBktdExecutor executor = getPersistenceExecutor(MemBktdExecutor.class);
        StringBuilder bktHashList = new StringBuilder();

        if (log.isTraceEnabled()) {
            log.trace("Retrieving MemBktd rows...");
        }

        // Null or empty input returns an empty list without querying.
        if (bktHash == null || bktHash.isEmpty()) {
            return memBktds;
        }

        // The comma-joined hash list is built only for the closing debug message.
        if (log.isDebugEnabled()) {
            for (long hash : bktHash) {
                if (bktHashList.length() > 0) {
                    bktHashList.append(',');
                }
                bktHashList.append(hash);
            }
        }

        try {
            InClauseLogic getMemBktdLogic = new InClauseLogic() {
                @Override
                public void execute(int startIndex, int endIndex) {
                    // Each call covers the hashes from startIndex up to but not including
                    // endIndex; results from every slice are appended to memBktds, so the memrecno
                    // ordering holds within a slice, not across the whole list.
                    List<Long> memBktdSubList = bktHash.subList(startIndex, endIndex);
                    SegmentValueCriteria memBktdCriteria = new SegmentValueCriteria(MemBktd.class
                            .getSimpleName(), true);

                    memBktdCriteria.getOrderCriteria().setOrder(Order.ASCENDING);
                    memBktdCriteria.getOrderCriteria()
                            .addFieldByName("memrecno");

                    memBktdCriteria.addConjunction("bkthash", memBktdSubList);
                    memBktds.addAll(executor.list(memBktdCriteria));
                }
            };

            // finally do the load.
            doCriteriaWithInClause(getMemBktdLogic, bktHash.size());
        } catch (Exception e) {
            // A failed slice fails the whole call, so no partial result is returned.
            log.error("Failed to retrieve MemBktd rows.", e);
            throw new IllegalStateException("Failed to retrieve MemBktd rows.", e);
        }

        if (log.isDebugEnabled()) {
            log.debug("Retrieved " + memBktds.size()
                    + " MemBktd rows with a bktHash in (" + bktHashList.toString() + ")");
        }

        return memBktds;
    }

}
