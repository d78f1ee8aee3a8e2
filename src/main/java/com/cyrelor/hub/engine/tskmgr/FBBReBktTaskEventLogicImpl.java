/*
 * Finds frequency strings recorded since a stored audit mark and turns each into a bucket hash. It
 * then loads the members in those buckets and passes their record numbers to MPIJNI.getDvdInfo for
 * re-bucketing. fbbReBktLogic must be set before execute runs. The mark advances only after the
 * member read succeeds, so a failed run reads the same strings again next time.
 */
package com.cyrelor.hub.engine.tskmgr;

import com.cyrelor.hub.system.MPIJNI;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.Context;
import madison.mpi.MemBktd;
import madison.mpi.StrFreq;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task event logic that re-buckets members affected by new frequency strings.
 */
public class FBBReBktTaskEventLogicImpl extends BaseTaskEventLogicImpl implements TaskEventLogic {

    private static final Log log = LogFactory.getLog(FBBReBktTaskEventLogicImpl.class);

    /**
     * Static, so the mark is shared by every instance of this class; setLastMaudRecno on one
     * instance moves it for all.
     */
    private static long m_lastMaudRecno = 0L;

    private FBBReBktLogic fbbReBktLogic;

    /**
     * Set to run the FBBReBktLogic.
     */
    public void setFBBReBktLogic(FBBReBktLogic fbbReBktLogic) {
        this.fbbReBktLogic = fbbReBktLogic;
    }

    public void setLastMaudRecno(long lastMaudRecno) {
        m_lastMaudRecno = lastMaudRecno;
    }

    public long getLastMaudRecno() {
        return m_lastMaudRecno;
    }

    @Override
    public void execute(Context ctx) throws Exception {
        super.execute(ctx);

        if (log.isTraceEnabled()) {
            log.trace("FBB ReBkt Processing Started...");
        }

        // Zero means no mark yet, so the first run starts from the value MPIJNI.getGenAudRecno
        // returns.
        if (getLastMaudRecno() == 0L) {
            if (log.isDebugEnabled()) {
                log.debug("LastMaudRecno not set, using genAudRecno from environment.");
            }

            setLastMaudRecno(MPIJNI.getGenAudRecno());
        }

        if (log.isDebugEnabled()) {
            log.debug("LastMaudRecno = " + getLastMaudRecno());
        }

        final List<MemBktd> memBktds = new ArrayList<MemBktd>();
        final List<StrFreq> strFreqs = new ArrayList<StrFreq>();
        List<Long> bktHashs = new ArrayList<Long>();
        StringBuilder frqStr = new StringBuilder();
        // Local copy raised as strings are read and written back only after getMemBktd succeeds.
        long lastMaudRecno = getLastMaudRecno();

        strFreqs.addAll(fbbReBktLogic.getStrFreq(getLastMaudRecno()));

        if (!strFreqs.isEmpty()) {
            for (StrFreq strFreq : strFreqs) {
                // A bktRole of 0 means the code could not be parsed; such a string gets no hash,
                // does not move the mark, and appears in the log text with bktHash 0.
                long bktRole = getBktRoleFromStrCode(strFreq.getStrCode());
                long bktHash = 0L;

                if (bktRole != 0) {
                    bktHash = MPIJNI.getBktHash(strFreq.getStrVal(), bktRole);
                    bktHashs.add(bktHash);

                    // The mark moves once the members are read, before they are re-bucketed, so
                    // strings read here are read again only if reading their members fails.
                    if (strFreq.getMaudRecno() > lastMaudRecno) {
                        lastMaudRecno = strFreq.getMaudRecno();
                    }
                }

                if (frqStr.length() > 0) {
                    frqStr.append(',');
                }

                frqStr.append("strVal='")
                    .append(strFreq.getStrVal())
                    .append("' bktHash=")
                    .append(bktHash)
                    .append(" bktRole=")
                    .append(bktRole);
            }

            // If no string yielded a role, no lookup runs and the mark stays, so the same strings
            // are read again next run.
            if (!bktHashs.isEmpty()) {
                try {
                    memBktds.addAll(fbbReBktLogic.getMemBktd(bktHashs));
                } catch (IllegalStateException e) {
                    // already logged; this run fails and the mark stays
                    return;
                }
                setLastMaudRecno(lastMaudRecno);
            }
        }

        if (!memBktds.isEmpty()) {
            long[] memRecnos = new long[memBktds.size()];

            for (int x = 0; x < memBktds.size(); x++) {
                memRecnos[x] = memBktds.get(x).getMemRecno();
            }

            // The result is used only for the member count in the info message.
            Object[] results = MPIJNI.getDvdInfo(getEngine().getServer(), memRecnos, true, true);
            if (log.isInfoEnabled() && results != null) {
                log.info("Identified new frequency strings: " + frqStr.toString() + ". "
                        + results.length + " members were affected.");
            }
        }

        if (log.isTraceEnabled()) {
            log.trace("FBB ReBkt Processing Finished.");
        }
    }

    /**
     * Takes the text after the first "-BR" and before any second one: "ABC-BR 12" splits into
     * "ABC" and " 12", which trims and parses to 12. A code without "-BR" or with a non-numeric
     * role logs an error and returns 0.
     */
    private long getBktRoleFromStrCode(String strCode) {
        long bktRole = 0L;
        String tokens[] = strCode.split("-BR");

        try {
            bktRole = Long.parseLong(tokens[1].trim());
        } catch (Exception e) {
            log.error("Unable to determine bktRole for strCode " + strCode, e);
        }

        return bktRole;
    }

}
