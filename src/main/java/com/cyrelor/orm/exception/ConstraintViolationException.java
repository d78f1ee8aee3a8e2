package com.cyrelor.orm.exception;

/**
 * A database constraint (unique key, foreign key, not null, check) was violated.
 */
public class ConstraintViolationException extends PersistenceException
{
    private static final long serialVersionUID = 1L;

    public ConstraintViolationException(String message, Throwable cause, boolean commit)
    {
        super(message, cause, commit);
    }
}
