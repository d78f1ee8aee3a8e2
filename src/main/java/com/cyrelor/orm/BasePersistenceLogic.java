package com.cyrelor.orm;

/**
 * Base class of the logics that use the database: gives them executors through the persistence manager.
 */
public class BasePersistenceLogic<F, S>
{
    private PersistenceManager<F, S> m_persistenceManager;

    public PersistenceManager<F, S> getPersistenceManager()
    {
        return m_persistenceManager;
    }

    public void setPersistenceManager(PersistenceManager<F, S> persistenceManager)
    {
        m_persistenceManager = persistenceManager;
    }

    /**
     * The executor of the given type, bound to the current session.
     * @param type executor interface
     * @return E
     */
    public <E> E getPersistenceExecutor(Class<E> type)
    {
        return getPersistenceExecutor(type, false);
    }

    /**
     * The executor of the given type, bound to the current session.
     * @param type executor interface
     * @param flush true: the session's pending statements are flushed after each call
     * @return E
     */
    public <E> E getPersistenceExecutor(Class<E> type, boolean flush)
    {
        if (m_persistenceManager == null)
        {
            throw new IllegalStateException(getClass().getSimpleName() + ": no PersistenceManager set");
        }
        return m_persistenceManager.getExecutor(type, flush);
    }
}
