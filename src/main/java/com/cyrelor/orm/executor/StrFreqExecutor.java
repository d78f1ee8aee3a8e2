package com.cyrelor.orm.executor;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import madison.mpi.StrFreq;

/**
 * Executor of the segment StrFreq (StrFreq rows); served by the generic criteria executor.
 */
public interface StrFreqExecutor extends Listable<StrFreq, SegmentValueCriteria>
{
}
