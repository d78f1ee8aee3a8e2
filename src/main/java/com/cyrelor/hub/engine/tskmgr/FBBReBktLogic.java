package com.cyrelor.hub.engine.tskmgr;

import java.util.List;

import madison.mpi.MemBktd;
import madison.mpi.StrFreq;

/**
 * Database reads for frequency-based-bucketing re-bucketing.
 */
public interface FBBReBktLogic {

    /** STRFREQ rows changed after the given audit record number. */
    List<StrFreq> getStrFreq(long lastMaudRecno);

    /** MEMBKTD rows whose bucket hash is in the given list, ordered by memrecno. */
    List<MemBktd> getMemBktd(List<Long> bktHash);
}
