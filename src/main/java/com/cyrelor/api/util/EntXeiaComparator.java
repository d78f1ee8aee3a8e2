package com.cyrelor.api.util;

import java.util.Comparator;
import madison.mpi.EntXeia;

/**
 * Orders entity cross-reference rows by creating audit record (oldest first), then member, then
 * entity, so the earliest reassignment of each member comes first.
 */
public class EntXeiaComparator implements Comparator<EntXeia> {

    @Override
    public int compare(EntXeia a, EntXeia b) {
        int c = Long.compare(a.getCaudRecno(), b.getCaudRecno());
        if (c == 0) {
            c = Long.compare(a.getMemRecno(), b.getMemRecno());
        }
        return c != 0 ? c : Long.compare(a.getEntRecno(), b.getEntRecno());
    }
}
