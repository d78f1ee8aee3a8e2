/*
 * Carries one member attribute row whose segment is chosen per row, so a single class can hold
 * attributes of different segments. getValue and setValue route each field. A field with a getter
 * on this class goes to the bean property through the inherited path. Any other field goes into a
 * map keyed by the lower-cased field name, after conversion to the field's type. getRowSegCode
 * reports the per-row code and falls back to the class's own.
 */
package madison.mpi;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import madison.util.MethodUtils;

/**
 * Member attribute row. The segment code is per row (the attribute's segment); fields of the
 * segment that are not properties of this class are held by name.
 */
public class MemAttrRow extends MemRow implements Auditable
{
    private static final long serialVersionUID = 1L;

    /**
     * Fields marked nonDb, such as entRecno, attrCode, attrLabel and the four times, ride along
     * with the row but are flagged as not being columns of the segment.
     */
    @Fld(nonDb = true) private long entRecno;
    private int memSeqno;
    private int attrRecno;
    @Fld(nonDb = true) private String attrCode;
    @Fld(nonDb = true) private String attrLabel;
    private int asaIdxno;
    private String recStat;
    private long caudRecno;
    private long maudRecno;
    @Fld(nonDb = true) private Date recCtime;
    @Fld(nonDb = true) private Date recMtime;
    @Fld(nonDb = true) private Date srcFtime;
    @Fld(nonDb = true) private Date srcLtime;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public int getMemSeqno() { return memSeqno; } public void setMemSeqno(int v) { memSeqno = v; }
    public int getAttrRecno() { return attrRecno; } public void setAttrRecno(int v) { attrRecno = v; }
    public String getAttrCode() { return attrCode; } public void setAttrCode(String v) { attrCode = v; }
    public String getAttrLabel() { return attrLabel; } public void setAttrLabel(String v) { attrLabel = v; }
    public int getAsaIdxno() { return asaIdxno; } public void setAsaIdxno(int v) { asaIdxno = v; }
    public String getRecStat() { return recStat; } public void setRecStat(String v) { recStat = v; }
    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
    public Date getRecCtime() { return recCtime; } public void setRecCtime(Date v) { recCtime = v; }
    public Date getRecMtime() { return recMtime; } public void setRecMtime(Date v) { recMtime = v; }
    public Date getSrcFtime() { return srcFtime; } public void setSrcFtime(Date v) { srcFtime = v; }
    public Date getSrcLtime() { return srcLtime; } public void setSrcLtime(Date v) { srcLtime = v; }

    /** Segment code of the row (not a field); null means the class's own code. */
    private String segCode;
    /** Values of the segment's fields that are not properties, keyed by lower-case field name. */
    private final Map<String, Object> values = new HashMap<String, Object>();

    public MemAttrRow() {}
    public MemAttrRow(String segCode) { setSegCode(segCode); }

    /**
     * Setting null makes getRowSegCode fall back to the class's own code.
     */
    public void setSegCode(String v) { segCode = v; }

    @Override
    public String getRowSegCode() { return segCode != null ? segCode : super.getRowSegCode(); }

    /**
     * A field counts as a property when the runtime class has a getter for its property name; this
     * lookup runs on every getValue and setValue call.
     */
    private boolean isProperty(FldDef f) { return MethodUtils.findGetter(getClass(), f.getPropertyName()) != null; }

    /**
     * Names are lower-cased in Locale.ROOT, so field names that differ only in case share one map
     * entry; a non-property field never set gives null.
     */
    @Override
    public Object getValue(FldDef f) { return isProperty(f) ? super.getValue(f) : values.get(f.getFldName().toLowerCase(Locale.ROOT)); }

    @Override
    public void setValue(FldDef f, Object v)
    {
        // A non-property value is converted to the first element of the field's class-array type
        // before it is stored, so the map holds the field's declared type rather than the
        // caller's.
        if (isProperty(f))
            super.setValue(f, v);
        else
            values.put(f.getFldName().toLowerCase(Locale.ROOT), MethodUtils.convert(v, f.getClassArrayType()[0]));
    }
}
