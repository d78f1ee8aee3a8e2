package com.cyrelor.orm.executor;

import madison.mpi.SeqGen;

/**
 * Executor of the segment SeqGen (SeqGen rows); served by the generic criteria executor.
 */
public interface SeqGenExecutor
{
    SeqGen getWithLock(SeqGen key);

    int update(SeqGen row);
}
