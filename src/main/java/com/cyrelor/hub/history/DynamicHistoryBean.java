package com.cyrelor.hub.history;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import madison.mpi.FldDef;
import madison.mpi.SegDefBean;
import madison.util.MethodUtils;

/**
 * History bean of a segment chosen at run time (attribute segments), keyed by record and sequence number.
 * Fields of the segment that are not properties of the class are held by name.
 */
public abstract class DynamicHistoryBean extends HistoryBean {

    /** Values of the fields that are not properties, by lower-case field name; no initializer, as the
     * (SegDefBean) constructor fills it before subclass initializers run. */
    private Map<String, Object> values;

    protected DynamicHistoryBean(String segCode) {
        super(segCode);
    }

    protected DynamicHistoryBean(SegDefBean bean) {
        super(bean);
    }

    protected DynamicHistoryBean() {
    }

    /** @return the key of the row this history row is a version of */
    public abstract RecnoSeqnoKey getRecnoSeqnoKey();

    private boolean isProperty(FldDef fldDef) {
        return MethodUtils.findGetter(getClass(), fldDef.getPropertyName()) != null;
    }

    @Override
    public Object getValue(FldDef fldDef) {
        if (isProperty(fldDef)) {
            return super.getValue(fldDef);
        }
        return values == null ? null : values.get(fldDef.getFldName().toLowerCase(Locale.ROOT));
    }

    @Override
    public void setValue(FldDef fldDef, Object value) {
        if (isProperty(fldDef)) {
            super.setValue(fldDef, value);
            return;
        }
        if (values == null) {
            values = new HashMap<String, Object>();
        }
        values.put(fldDef.getFldName().toLowerCase(Locale.ROOT), MethodUtils.convert(value, fldDef.getClassArrayType()[0]));
    }
}
