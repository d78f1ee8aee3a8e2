package com.cyrelor.orm.exception;

/**
 * A database access failure not covered by a more specific type.
 */
public class DatabaseException extends PersistenceException
{
    private static final long serialVersionUID = 1L;

    public DatabaseException(String message, Throwable cause, boolean commit)
    {
        super(message, cause, commit);
    }
}
