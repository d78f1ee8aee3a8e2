package com.cyrelor.orm.criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ORDER BY part of a criteria: field names and one direction.
 */
public class OrderCriteria
{
    private final List<String> m_fields = new ArrayList<String>();

    private Order m_order = Order.ASCENDING;

    /**
     * Adds a field (case-insensitive name) to sort by.
     * @param fieldName field name
     */
    public void addFieldByName(String fieldName)
    {
        m_fields.add(Conjunction.checkName(fieldName));
    }

    public void setOrder(Order order)
    {
        m_order = order;
    }

    public Order getOrder()
    {
        return m_order;
    }

    public List<String> getFields()
    {
        return Collections.unmodifiableList(m_fields);
    }

    @Override
    public String toString()
    {
        return m_fields + " " + m_order;
    }
}
