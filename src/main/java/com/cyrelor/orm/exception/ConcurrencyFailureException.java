package com.cyrelor.orm.exception;

/**
 * A serialization failure, deadlock or lock timeout; the work may be retried.
 */
public class ConcurrencyFailureException extends PersistenceException
{
    private static final long serialVersionUID = 1L;

    public ConcurrencyFailureException(String message, Throwable cause, boolean commit)
    {
        super(message, cause, commit);
    }
}
