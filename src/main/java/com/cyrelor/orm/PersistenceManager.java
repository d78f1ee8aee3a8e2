package com.cyrelor.orm;

/**
 * Owns the session factory F and the session S bound to the current thread.
 */
public interface PersistenceManager<F, S>
{
    F getFactory();

    /**
     * Rebuilds the factory (reloads the mapper configuration); sessions already open are kept.
     */
    void refreshFactory();

    /**
     * The session bound to the current thread, or null.
     * @return S
     */
    S getCurrentSession();

    /**
     * Opens a new session (no auto-commit) and binds it to the current thread; the session bound
     * before it comes back on {@link #closeSession()}.
     * @return S
     */
    S openSession();

    /**
     * Closes the session bound to the current thread and unbinds it.
     */
    void closeSession();

    /**
     * Sends the pending statements of the current session to the database.
     */
    void flushCurrentSession();

    /**
     * An executor of the given type working in the current session (with <code>flush</code>, each call
     * flushes the session's pending statements). Without a current session, each call runs in a
     * session of its own that is committed after the call.
     * @param type executor interface
     * @param flush flush after each call
     * @return E
     */
    <E> E getExecutor(Class<E> type, boolean flush);
}
