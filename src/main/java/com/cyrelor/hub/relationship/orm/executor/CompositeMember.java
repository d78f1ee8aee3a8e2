package com.cyrelor.hub.relationship.orm.executor;

/**
 * Query result: an active member (source and member recno) of an entity.
 */
public class CompositeMember {

    private int srcRecno;
    private long memRecno;

    public CompositeMember(int srcRecno, long memRecno) {
        this.srcRecno = srcRecno;
        this.memRecno = memRecno;
    }

    public int getSrcRecno() {
        return srcRecno;
    }

    public long getMemRecno() {
        return memRecno;
    }
}
