package com.cyrelor.api.util;

import madison.mpi.Context;

/**
 * Hands out client contexts to services and takes them back.
 */
public interface ContextManager {

    Context getContext();

    /** Gives back a context obtained from {@link #getContext()}. */
    void releaseContext(Context context);
}
