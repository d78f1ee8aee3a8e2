package com.cyrelor.hub.relationship.orm.executor;

/**
 * Query result: number of relationship links of one entity.
 */
public class CompositeRelLinkCount {

    private long entRecno;
    private long count;

    public long getEntRecno() {
        return entRecno;
    }

    public long getCount() {
        return count;
    }
}
