package com.cyrelor.orm.criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import madison.mpi.SegDef;

/**
 * Selection criteria over the rows of one segment: conjunctions (ANDed), order and a row limit.
 * Field names are matched case-insensitively against the segment's columns.
 */
public class SegmentValueCriteria
{
    private final String m_segmentName;

    /** true: the field references carry the table alias (selects); false: plain column names (update/delete). */
    private final boolean m_useAlias;

    private final List<Conjunction> m_conjunctions = new ArrayList<Conjunction>();

    private OrderCriteria m_orderCriteria;

    private int m_maxResults;

    public SegmentValueCriteria(String segmentName)
    {
        this(segmentName, true);
    }

    public SegmentValueCriteria(String segmentName, boolean useAlias)
    {
        m_segmentName = segmentName;
        m_useAlias = useAlias;
    }

    public SegmentValueCriteria(SegDef segDef)
    {
        this(segDef.getSegCode());
    }

    /**
     * Adds <code>field operator value</code>; NOT with a collection value means NOT IN.
     */
    public void addConjunction(String field, Operator operator, Object value)
    {
        m_conjunctions.add(new Conjunction(field, operator, value));
    }

    /**
     * Adds <code>field IN (values)</code>; an empty collection matches no row.
     */
    public void addConjunction(String field, Collection<?> values)
    {
        m_conjunctions.add(new Conjunction(field, Operator.EQ, values));
    }

    /**
     * The order criteria, created on first use.
     * @return OrderCriteria
     */
    public OrderCriteria getOrderCriteria()
    {
        if (m_orderCriteria == null)
        {
            m_orderCriteria = new OrderCriteria();
        }
        return m_orderCriteria;
    }

    /**
     * Limits the number of rows returned; 0 means no limit.
     * @param maxResults row limit
     */
    public void setMaxResults(int maxResults)
    {
        m_maxResults = maxResults;
    }

    public int getMaxResults()
    {
        return m_maxResults;
    }

    public boolean isUseAlias()
    {
        return m_useAlias;
    }

    public List<Conjunction> getConjunctions()
    {
        return Collections.unmodifiableList(m_conjunctions);
    }

    @Override
    public String toString()
    {
        return m_segmentName + " " + m_conjunctions
            + (m_orderCriteria != null ? " order " + m_orderCriteria : "")
            + (m_maxResults > 0 ? " max " + m_maxResults : "");
    }
}
