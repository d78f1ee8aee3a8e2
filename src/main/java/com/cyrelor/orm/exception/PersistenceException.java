package com.cyrelor.orm.exception;

/**
 * Unchecked failure of the persistence layer; the root of the ORM exception types.
 */
public class PersistenceException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /** true when the failure happened while committing the transaction. */
    private final boolean m_commit;

    public PersistenceException(String message, Throwable cause, boolean commit)
    {
        super(message, cause);
        m_commit = commit;
    }

    /**
     * Did the failure happen during the transaction commit?
     * @return boolean
     */
    public boolean isCommit()
    {
        return m_commit;
    }
}
