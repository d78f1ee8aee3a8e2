package com.cyrelor.hub.util;

/**
 * A pair of record numbers (for example the left and right entity of a link) used as a key.
 */
public class RecnoPairKey {

    private final long m_left;
    private final long m_right;

    public RecnoPairKey(long left, long right) {
        m_left = left;
        m_right = right;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        RecnoPairKey other = (RecnoPairKey) o;
        return m_left == other.m_left && m_right == other.m_right;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(m_left) + Long.hashCode(m_right);
    }
}
