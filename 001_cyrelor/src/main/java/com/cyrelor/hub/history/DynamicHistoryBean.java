package com.cyrelor.hub.history;

import madison.mpi.SegDefBean;

/**
 * History bean of a segment chosen at run time (attribute segments), keyed by record and sequence number.
 */
public abstract class DynamicHistoryBean extends HistoryBean {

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
}
