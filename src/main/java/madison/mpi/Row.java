/*
 * Abstract segment row that adds a row indicator and checked, typed access to field values.
 * Getters and setters by name look the field up in the row's segment definition, then go through
 * get or set. Those call getValue or setValue and turn any RuntimeException into a GetterException
 * or SetterException naming the segment and field. The text setter parses the text by the field's
 * type before storing it.
 */
package madison.mpi;

import java.util.Date;

import madison.util.ConvDate;
import madison.util.GetterException;
import madison.util.SetterException;

/** A row of a segment: a bean with a row indicator and access to its fields by name or definition. */
public abstract class Row extends SegDefBean
{
    private static final long serialVersionUID = 1L;

    /**
     * Starts as NONE, so a new row has no indicator until setRowInd is called.
     */
    private RowInd m_rowInd = RowInd.NONE;

    public RowInd getRowInd() { return m_rowInd; }
    public void setRowInd(RowInd rowInd) { m_rowInd = rowInd; }

    /** The field of that name (any case), else GetterException. */
    protected FldDef fld(String fldName) throws GetterException
    {
        FldDef f = getSegDef().getFldDefByName(fldName);
        if (f == null)
            throw new GetterException(getRowSegCode() + " has no field [" + fldName + "]");
        return f;
    }

    /**
     * Wrapping keeps failures of getValue inside the checked GetterException that the typed
     * getters declare.
     */
    protected Object get(FldDef fldDef) throws GetterException
    {
        try
        {
            return getValue(fldDef);
        }
        catch (RuntimeException e)
        {
            throw new GetterException(getRowSegCode() + ": cannot read [" + fldDef.getFldName() + "]", e);
        }
    }

    protected void set(FldDef fldDef, Object value) throws SetterException
    {
        try
        {
            setValue(fldDef, value);
        }
        catch (RuntimeException e)
        {
            throw new SetterException(getRowSegCode() + ": cannot write [" + fldDef.getFldName() + "]", e);
        }
    }

    /**
     * Null reads as zero, so getShort, getInt and getLong return 0 for an unset field instead of
     * failing.
     */
    private static Number num(Object v) { return v == null ? Integer.valueOf(0) : (Number) v; }

    public String getString(FldDef f) throws GetterException
    {
        Object v = get(f);
        // Dates are formatted by ConvDate.getDateAsDT, any other non-null value uses its toString,
        // and null stays null.
        return v == null ? null : v instanceof Date ? ConvDate.getDateAsDT((Date) v) : v.toString();
    }
    public short getShort(FldDef f) throws GetterException { return num(get(f)).shortValue(); }
    public int getInt(FldDef f) throws GetterException { return num(get(f)).intValue(); }
    public long getLong(FldDef f) throws GetterException { return num(get(f)).longValue(); }
    public Date getDate(FldDef f) throws GetterException { return (Date) get(f); }
    public String getDateAsDT(FldDef f) throws GetterException { return ConvDate.getDateAsDT(getDate(f)); }

    public String getString(String fldName) throws GetterException { return getString(fld(fldName)); }
    public int getInt(String fldName) throws GetterException { return getInt(fld(fldName)); }
    public long getLong(String fldName) throws GetterException { return getLong(fld(fldName)); }
    public Date getDate(String fldName) throws GetterException { return getDate(fld(fldName)); }

    /** Sets a field from text, parsed according to the field's type. */
    private void setString(FldDef f, String v) throws SetterException
    {
        Object value = v;
        try
        {
            // DATE fields are parsed by ConvDate.getDateFromMemDate. Other typed fields except
            // STRING become a Long from the trimmed text, so " 42 " gives 42L and blank text gives
            // null. STRING fields and fields with no type keep the text unchanged.
            if (f.getFldType() == FldType.DATE)
            {
                value = ConvDate.getDateFromMemDate(v);
                // A null result for non-blank text is an error; null or blank text stores whatever
                // the parse returned.
                if (value == null && v != null && v.trim().length() > 0)
                    throw new SetterException(getRowSegCode() + ": bad date [" + v + "] for [" + f.getFldName() + "]");
            }
            else if (f.getFldType() != null && f.getFldType() != FldType.STRING)
                value = v == null || v.trim().length() == 0 ? null : Long.valueOf(v.trim());
        }
        catch (NumberFormatException e)
        {
            // Text such as "4.2" or "abc" for a numeric field ends here.
            throw new SetterException(getRowSegCode() + ": bad number [" + v + "] for [" + f.getFldName() + "]", e);
        }
        set(f, value);
    }

    public void setString(String fldName, String v) throws SetterException { setString(sfld(fldName), v); }
    public void setLong(String fldName, long v) throws SetterException { set(sfld(fldName), Long.valueOf(v)); }
    public void setDate(String fldName, Date v) throws SetterException { set(sfld(fldName), v); }

    /**
     * Same lookup as fld, but failing with SetterException, so the setters declare only that
     * exception.
     */
    private FldDef sfld(String fldName) throws SetterException
    {
        FldDef f = getSegDef().getFldDefByName(fldName);
        if (f == null)
            throw new SetterException(getRowSegCode() + " has no field [" + fldName + "]");
        return f;
    }
}
