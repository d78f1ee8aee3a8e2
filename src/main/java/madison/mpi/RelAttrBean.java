package madison.mpi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import madison.util.MethodUtils;

/**
 * Attribute of a relationship link. The segment code is per bean (the attribute's segment);
 * fields of the segment that are not properties of this class are held by name.
 */
public class RelAttrBean extends AuditableBean
{
    private static final long serialVersionUID = 1L;

    private long relLinkno;
    private int relSeqno;
    private int relAttrRecno;

    public long getRelLinkno() { return relLinkno; } public void setRelLinkno(long v) { relLinkno = v; }
    public int getRelSeqno() { return relSeqno; } public void setRelSeqno(int v) { relSeqno = v; }
    public int getRelAttrRecno() { return relAttrRecno; } public void setRelAttrRecno(int v) { relAttrRecno = v; }

    /** Segment code of the row (not a field); null means the class's own code. */
    private String segCode;
    /** Values of the segment's fields that are not properties, keyed by lower-case field name. */
    private final Map<String, Object> values = new HashMap<String, Object>();

    public RelAttrBean() {}
    public RelAttrBean(String segCode) { setSegCode(segCode); }

    public void setSegCode(String v) { segCode = v; }

    @Override
    public String getRowSegCode() { return segCode != null ? segCode : super.getRowSegCode(); }

    private boolean isProperty(FldDef f) { return MethodUtils.findGetter(getClass(), f.getPropertyName()) != null; }

    @Override
    public Object getValue(FldDef f) { return isProperty(f) ? super.getValue(f) : values.get(f.getFldName().toLowerCase(Locale.ROOT)); }

    @Override
    public void setValue(FldDef f, Object v)
    {
        if (isProperty(f))
            super.setValue(f, v);
        else
            values.put(f.getFldName().toLowerCase(Locale.ROOT), MethodUtils.convert(v, f.getClassArrayType()[0]));
    }
}
