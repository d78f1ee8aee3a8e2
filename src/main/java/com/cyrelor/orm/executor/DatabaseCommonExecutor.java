package com.cyrelor.orm.executor;

/**
 * Database statements that belong to no segment.
 */
public interface DatabaseCommonExecutor
{
    /**
     * Locks a table in exclusive mode until the end of the current transaction.
     * @param tableName table name
     */
    void lockTable(String tableName);
}
