package com.cyrelor.orm.executor;

import madison.mpi.IxnHead;

/**
 * Executor of the segment IxnHead (IxnHead rows); served by the generic criteria executor.
 */
public interface IxnHeadExecutor
{
    IxnHead get(IxnHead key);
}
