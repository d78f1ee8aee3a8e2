package com.cyrelor.api.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import madison.mpi.FldDef;
import madison.mpi.MemAttrRow;
import madison.mpi.SegDef;

/**
 * Compares member attribute rows field by field in the given order of fields. Null values come
 * first; values of one class are compared naturally, others by their text.
 */
public class MemAttrRowComparator implements Comparator<MemAttrRow> {

    private final List<FldDef> m_fldDefs = new ArrayList<FldDef>();
    private final boolean m_ascending;

    /** Compares the fields with these numbers. */
    public MemAttrRowComparator(SegDef segDef, Collection<Integer> fldNos, boolean ascending) {
        for (Integer fldNo : fldNos) {
            m_fldDefs.add(segDef.getFldDefByNo(fldNo));
        }
        m_ascending = ascending;
    }

    /** Compares the field of this name (any case). */
    public MemAttrRowComparator(SegDef segDef, String fldName, boolean ascending) {
        FldDef fldDef = segDef.getFldDefByName(fldName);
        if (fldDef == null) {
            throw new IllegalArgumentException(segDef.getSegCode() + " has no field " + fldName);
        }
        m_fldDefs.add(fldDef);
        m_ascending = ascending;
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public int compare(MemAttrRow a, MemAttrRow b) {
        for (FldDef fldDef : m_fldDefs) {
            Object x = a.getValue(fldDef);
            Object y = b.getValue(fldDef);
            int c;
            if (x == null || y == null) {
                c = x == y ? 0 : x == null ? -1 : 1;
            } else if (x instanceof Comparable && x.getClass() == y.getClass()) {
                c = ((Comparable) x).compareTo(y);
            } else {
                c = x.toString().compareTo(y.toString());
            }
            if (c != 0) {
                return m_ascending ? c : -c;
            }
        }
        return 0;
    }
}
