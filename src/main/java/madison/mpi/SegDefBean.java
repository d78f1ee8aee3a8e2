package madison.mpi;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import madison.util.MethodUtils;

/** A bean whose fields are described by a segment definition. */
public abstract class SegDefBean implements SegMeta, Serializable
{
    private static final long serialVersionUID = 1L;

    private static final AtomicInteger s_tmpRecno = new AtomicInteger();

    /** The segment code of this bean (the class name unless a row says otherwise). */
    public String getRowSegCode()
    {
        return RowClasses.codeOf(getClass());
    }

    public SegDef getSegDef()
    {
        Meta meta = Meta.getInstance();
        SegDef segDef = meta.getSegDefByCode(getRowSegCode());
        return segDef != null ? segDef : meta.getSegDefForClass(getClass());
    }

    /** Reads the field's property; unknown fields give IllegalArgumentException. */
    public Object getValue(FldDef fldDef)
    {
        try
        {
            return MethodUtils.getValue(this, fldDef.getPropertyName());
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(getRowSegCode() + ": cannot read " + fldDef.getFldName(), e);
        }
    }

    /** Writes the field's property; unknown fields give IllegalArgumentException. */
    public void setValue(FldDef fldDef, Object value)
    {
        try
        {
            MethodUtils.setValue(this, fldDef.getPropertyName(), fldDef.getClassArrayType(), value);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(getRowSegCode() + ": cannot write " + fldDef.getFldName(), e);
        }
    }

    /** A new temporary recno, unique in this process and never positive. */
    public int generateNextRecno()
    {
        return s_tmpRecno.decrementAndGet();
    }

    /** Segment code and the first (key) fields. */
    public String toStringShort()
    {
        return toString(3);
    }

    /** Segment code and all fields (passwords masked). */
    @Override
    public String toString()
    {
        return toString(Integer.MAX_VALUE);
    }

    private String toString(int maxFlds)
    {
        SegDef segDef = getSegDef();
        StringBuilder sb = new StringBuilder(getRowSegCode()).append('[');
        int n = Math.min(maxFlds, segDef.getFldDefCnt());
        for (int i = 0; i < n; ++i)
        {
            FldDef f = segDef.getFldDefByNo(i);
            Object v;
            try
            {
                v = getValue(f);
            }
            catch (RuntimeException e)
            {
                v = "?";
            }
            if (v != null && f.getFldName().toLowerCase().endsWith("pass"))
                v = "****";
            sb.append(i == 0 ? "" : ",").append(f.getFldName()).append('=').append(v);
        }
        return sb.append(']').toString();
    }
}
