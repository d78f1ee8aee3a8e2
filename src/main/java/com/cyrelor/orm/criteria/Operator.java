package com.cyrelor.orm.criteria;

/**
 * Comparison operators of a criteria conjunction. NOT with a collection value means NOT IN.
 */
public enum Operator
{
    EQ("="), NE("<>"), GT(">"), GTE(">="), LTE("<="), NOT("<>");

    private final String m_sql;

    private Operator(String sql)
    {
        m_sql = sql;
    }

    /**
     * The SQL comparison operator.
     * @return String
     */
    public String getSql()
    {
        return m_sql;
    }
}
