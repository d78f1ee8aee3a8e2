package com.cyrelor.orm.criteria;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * One condition of a criteria: field, operator and value, or field and value list (IN / NOT IN).
 */
public class Conjunction
{
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final String m_field;

    private final Operator m_operator;

    private final Object m_value;

    Conjunction(String field, Operator operator, Object value)
    {
        m_field = checkName(field);
        m_operator = operator;
        m_value = value;
    }

    /**
     * Checks that a name is a plain SQL identifier, so it may be put in SQL text.
     * @param name field or table name
     * @return the name
     */
    public static String checkName(String name)
    {
        if (name == null || !NAME.matcher(name).matches())
        {
            throw new IllegalArgumentException("invalid SQL name [" + name + "]");
        }
        return name;
    }

    public String getField()
    {
        return m_field;
    }

    public Operator getOperator()
    {
        return m_operator;
    }

    public Object getValue()
    {
        return m_value;
    }

    /**
     * Is the value a list (IN, or NOT IN for Operator.NOT)?
     * @return boolean
     */
    public boolean isList()
    {
        return m_value instanceof Collection;
    }

    @Override
    public String toString()
    {
        return m_field + (isList() ? (m_operator == Operator.NOT ? " NOT IN " : " IN ") : " " + m_operator.getSql() + " ") + m_value;
    }
}
