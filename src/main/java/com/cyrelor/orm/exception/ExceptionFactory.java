package com.cyrelor.orm.exception;

import java.sql.SQLException;

/**
 * Finds exceptions in cause chains and turns database errors into the persistence exception types.
 */
public final class ExceptionFactory
{
    private ExceptionFactory()
    {
    }

    /**
     * Returns the first throwable of the given type in the cause chain of <code>t</code> (t included).
     * @param type type looked for
     * @param t throwable to search
     * @return the exception found, or null
     */
    public static <T extends Throwable> T findExceptionTypeInStack(Class<T> type, Throwable t)
    {
        for (int depth = 0; t != null && depth < 100; t = t.getCause(), depth++)
        {
            if (type.isInstance(t))
            {
                return type.cast(t);
            }
        }
        return null;
    }

    /**
     * Converts a database failure into a PersistenceException: a SQL state of class 23 (integrity)
     * gives ConstraintViolationException, 40001/40P01/55P03 (serialization, deadlock, lock not
     * available) ConcurrencyFailureException, any other database error DatabaseException. A
     * PersistenceException in the chain is returned as it is; a failure that does not come from the
     * database (no SQLException, no MyBatis exception in the chain) is returned unchanged.
     * @param t the failure
     * @param commit true when it happened during commit
     * @return the exception to throw
     */
    public static Throwable translate(Throwable t, boolean commit)
    {
        PersistenceException pe = findExceptionTypeInStack(PersistenceException.class, t);
        if (pe != null)
        {
            return pe;
        }
        SQLException se = findExceptionTypeInStack(SQLException.class, t);
        if (se == null)
        {
            if (findExceptionTypeInStack(org.apache.ibatis.exceptions.PersistenceException.class, t) != null)
            {
                return new DatabaseException(t.getMessage(), t, commit);
            }
            return t;
        }
        // the SQLState of a batch failure may sit on the next exception
        String state = se.getSQLState();
        if (state == null && se.getNextException() != null)
        {
            state = se.getNextException().getSQLState();
        }
        String message = se.getMessage();
        if (state != null && state.startsWith("23"))
        {
            return new ConstraintViolationException(message, se, commit);
        }
        if ("40001".equals(state) || "40P01".equals(state) || "55P03".equals(state))
        {
            return new ConcurrencyFailureException(message, se, commit);
        }
        return new DatabaseException(message, se, commit);
    }
}
