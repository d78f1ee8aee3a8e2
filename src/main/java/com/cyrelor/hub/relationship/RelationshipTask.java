package com.cyrelor.hub.relationship;

/**
 * RelationshipTask describes a relationship task by its record number, the
 * relationship side it concerns and its task type number.
 *
 */
public class RelationshipTask
{
    public static final String copyright = "" +
    "Licensed Materials -- Property of Examplesoft\n"+
    "(c) Copyright Examplesoft Inc. 2013, 2014\n"+
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

    private int    m_tskTypeno;
    private String m_side;
    private long   m_recno;

    /**
     * Create a RelationshipTask.
     *
     * @param recno Record number of this Relationship Task
     * @param side The Relationship Type side to which this Task is relevant
     * @param tskTypeno Task Type No. that specifies the kind of problem this Task is attempting to
     *                  remedy
     */
    public RelationshipTask(long recno, String side, int tskTypeno)
    {
        m_recno = recno;
        m_side = side;
        m_tskTypeno = tskTypeno;
    }

    /**
     * Get the Task Recno for this Relationship Task.
     * @return task recno
     */
    public long getRecno()
    {
        return m_recno;
    }

    /**
     * Set the Task Recno for this Relationship Task.
     * @param recno task recno
     */
    public void setRecno(long recno)
    {
        // recno, side and tskTypeno all feed equals and hashCode. Changing them while the task is
        // in a hashed collection makes it unfindable there.
        m_recno = recno;
    }

    /**
     * Get the side to which this Task is relevant.
     *
     * @return the corresponding side
     */
    public String getSide()
    {
        return m_side;
    }

    /**
     * Set the side to which this Task is relevant.
     *
     * @param side
     */
    public void setSide(String side)
    {
        m_side = side;
    }

    /**
     * Get the Task Type No. that specifies the kind of problem this Task is attempting to remedy.
     * @return Task Type No.
     */
    public int getTskTypeno()
    {
        return m_tskTypeno;
    }

    /**
     * Set the Task Type No. that specifies the kind of problem this Task is attempting to remedy.
     *
     * @param tskTypeno Task Type No.
     */
    public void setTskTypeno(int tskTypeno)
    {
        m_tskTypeno = tskTypeno;
    }

    /**
     * Equal only for the exact same class with the same recno, task type and side. Two null sides
     * count as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        RelationshipTask that = (RelationshipTask) o;

        if (m_recno != that.m_recno)
        {
            return false;
        }

        if (m_tskTypeno != that.m_tskTypeno)
        {
            return false;
        }

        if (m_side != null ? !m_side.equals(that.m_side) : that.m_side != null)
        {
            return false;
        }

        return true;
    }

    /**
     * Uses the same fields as equals. The long recno is folded with recno ^ (recno >>> 32): recno
     * 5 gives 5, while 4294967297 gives 4294967296, which casts to 0.
     */
    @Override
    public int hashCode()
    {
        int result = m_tskTypeno;
        result = 31 * result + (m_side != null ? m_side.hashCode() : 0);
        result = 31 * result + (int) (m_recno ^ (m_recno >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "RelTask recno="+getRecno()+",side="+getSide()+",tskTypeno="+getTskTypeno();
    }
}
