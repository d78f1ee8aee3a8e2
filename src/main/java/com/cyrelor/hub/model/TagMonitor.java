package com.cyrelor.hub.model;

import java.io.Serializable;

/**
 * Plain serializable value holder with no validation. Every setter stores its argument as given,
 * and a field never set reads as 0 because Java zero-initializes fields.
 */
public class TagMonitor implements Serializable
{
    public static final String copyright = "Licensed Materials -- Property of Acme Software Ltd.\n" +
            "(c) Copyright Acme Software Ltd. 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software Ltd.";

    /**
     * This is the only int field; all the others are long record numbers.
     */
    private int tagTypeno;

    private long caudRecno;

    private long maudRecno;

    /**
     * From here on, the fields come in pairs sharing a prefix (memTsk, memMem, entTsk, entMem,
     * idtTsk, idtMem). Each pair holds a MaudRecno plus a second record number.
     */
    private long memTskMaudRecno;

    private long memTskMemRecno;

    private long memMemMaudRecno;

    private long memMemMemRecno;

    private long entTskMaudRecno;

    private long entTskMemRecno;

    private long entMemMaudRecno;

    private long entMemMemRecno;

    private long idtTskMaudRecno;

    private long idtTskTskRecno;

    private long idtMemMaudRecno;

    private long idtMemTskRecno;

    /**
     * Returns the value of tagTypeno.
     */
    public int getTagTypeno()
    {
        return tagTypeno;
    }

    /**
     * Modifies the value of tagTypeno.
     */
    public void setTagTypeno(final int tagTypeno)
    {
        this.tagTypeno = tagTypeno;
    }

    /**
     * Returns the value of caudRecno.
     */
    public long getCaudRecno()
    {
        return caudRecno;
    }

    /**
     * Modifies the value of caudRecno.
     */
    public void setCaudRecno(final long caudRecno)
    {
        this.caudRecno = caudRecno;
    }

    /**
     * Returns the value of maudRecno.
     */
    public long getMaudRecno()
    {
        return maudRecno;
    }

    /**
     * Modifies the value of maudRecno.
     */
    public void setMaudRecno(final long maudRecno)
    {
        this.maudRecno = maudRecno;
    }

    /**
     * Returns the value of memTskMaudRecno.
     */
    public long getMemTskMaudRecno()
    {
        return memTskMaudRecno;
    }

    /**
     * Modifies the value of memTskMaudRecno.
     */
    public void setMemTskMaudRecno(final long memTskMaudRecno)
    {
        this.memTskMaudRecno = memTskMaudRecno;
    }

    /**
     * Returns the value of memTskMemRecno.
     */
    public long getMemTskMemRecno()
    {
        return memTskMemRecno;
    }

    /**
     * Modifies the value of memTskMemRecno.
     */
    public void setMemTskMemRecno(final long memTskMemRecno)
    {
        this.memTskMemRecno = memTskMemRecno;
    }

    /**
     * Returns the value of memMemMaudRecno.
     */
    public long getMemMemMaudRecno()
    {
        return memMemMaudRecno;
    }

    /**
     * Modifies the value of memMemMaudRecno.
     */
    public void setMemMemMaudRecno(final long memMemMaudRecno)
    {
        this.memMemMaudRecno = memMemMaudRecno;
    }

    /**
     * Returns the value of memMemMemRecno.
     */
    public long getMemMemMemRecno()
    {
        return memMemMemRecno;
    }

    /**
     * Modifies the value of memMemMemRecno.
     */
    public void setMemMemMemRecno(final long memMemMemRecno)
    {
        this.memMemMemRecno = memMemMemRecno;
    }

    /**
     * Returns the value of entTskMaudRecno.
     */
    public long getEntTskMaudRecno()
    {
        return entTskMaudRecno;
    }

    /**
     * Modifies the value of entTskMaudRecno.
     */
    public void setEntTskMaudRecno(final long entTskMaudRecno)
    {
        this.entTskMaudRecno = entTskMaudRecno;
    }

    /**
     * Returns the value of entTskMemRecno.
     */
    public long getEntTskMemRecno()
    {
        return entTskMemRecno;
    }

    /**
     * Modifies the value of entTskMemRecno.
     */
    public void setEntTskMemRecno(final long entTskMemRecno)
    {
        this.entTskMemRecno = entTskMemRecno;
    }

    /**
     * Returns the value of entMemMaudRecno.
     */
    public long getEntMemMaudRecno()
    {
        return entMemMaudRecno;
    }

    /**
     * Modifies the value of entMemMaudRecno.
     */
    public void setEntMemMaudRecno(final long entMemMaudRecno)
    {
        this.entMemMaudRecno = entMemMaudRecno;
    }

    /**
     * Returns the value of entMemMemRecno.
     */
    public long getEntMemMemRecno()
    {
        return entMemMemRecno;
    }

    /**
     * Modifies the value of entMemMemRecno.
     */
    public void setEntMemMemRecno(final long entMemMemRecno)
    {
        this.entMemMemRecno = entMemMemRecno;
    }

    /**
     * Returns the value of idtTskMaudRecno.
     */
    public long getIdtTskMaudRecno()
    {
        return idtTskMaudRecno;
    }

    /**
     * Modifies the value of idtTskMaudRecno.
     */
    public void setIdtTskMaudRecno(final long idtTskMaudRecno)
    {
        this.idtTskMaudRecno = idtTskMaudRecno;
    }

    /**
     * Returns the value of idtTskTskRecno.
     */
    public long getIdtTskTskRecno()
    {
        return idtTskTskRecno;
    }

    /**
     * Modifies the value of idtTskTskRecno.
     */
    public void setIdtTskTskRecno(final long idtTskTskRecno)
    {
        this.idtTskTskRecno = idtTskTskRecno;
    }

    /**
     * Returns the value of idtMemMaudRecno.
     */
    public long getIdtMemMaudRecno()
    {
        return idtMemMaudRecno;
    }

    /**
     * Modifies the value of idtMemMaudRecno.
     */
    public void setIdtMemMaudRecno(final long idtMemMaudRecno)
    {
        this.idtMemMaudRecno = idtMemMaudRecno;
    }

    /**
     * Returns the value of idtMemTskRecno.
     */
    public long getIdtMemTskRecno()
    {
        return idtMemTskRecno;
    }

    /**
     * Modifies the value of idtMemTskRecno.
     */
    public void setIdtMemTskRecno(final long idtMemTskRecno)
    {
        this.idtMemTskRecno = idtMemTskRecno;
    }

    /**
     * Returns a String representation of this TagMonitor object.
     * 
     * @return a textual description of this TagMonitor object.
     */
    @Override
    public String toString()
    {
        StringBuffer _sb = new StringBuffer();

        // hashCode() is not overridden in this class, so the prefix carries the identity hash. Two
        // instances with equal fields therefore print different prefixes.
        _sb.append(getClass().getName()).append("@").append(Integer.toHexString(hashCode())).append(" [");

        // Each field prints as name='value' followed by a space, in declaration order. A fresh
        // instance gives "...TagMonitor@<hex> [tagTypeno='0' caudRecno='0' ... idtMemTskRecno='0'
        // ]", with a space before the closing bracket.
        _sb.append("tagTypeno").append("='").append(getTagTypeno()).append("' ");
        _sb.append("caudRecno").append("='").append(getCaudRecno()).append("' ");
        _sb.append("maudRecno").append("='").append(getMaudRecno()).append("' ");
        _sb.append("memTskMaudRecno").append("='").append(getMemTskMaudRecno()).append("' ");
        _sb.append("memTskMemRecno").append("='").append(getMemTskMemRecno()).append("' ");
        _sb.append("memMemMaudRecno").append("='").append(getMemMemMaudRecno()).append("' ");
        _sb.append("memMemMemRecno").append("='").append(getMemMemMemRecno()).append("' ");
        _sb.append("entTskMaudRecno").append("='").append(getEntTskMaudRecno()).append("' ");
        _sb.append("entTskMemRecno").append("='").append(getEntTskMemRecno()).append("' ");
        _sb.append("entMemMaudRecno").append("='").append(getEntMemMaudRecno()).append("' ");
        _sb.append("entMemMemRecno").append("='").append(getEntMemMemRecno()).append("' ");
        _sb.append("idtTskMaudRecno").append("='").append(getIdtTskMaudRecno()).append("' ");
        _sb.append("idtTskTskRecno").append("='").append(getIdtTskTskRecno()).append("' ");
        _sb.append("idtMemMaudRecno").append("='").append(getIdtMemMaudRecno()).append("' ");
        // The fields are listed by hand, so a new field must also be appended here or it will not
        // appear in the output.
        _sb.append("idtMemTskRecno").append("='").append(getIdtMemTskRecno()).append("' ");
        _sb.append("]");

        return _sb.toString();
    }
}
