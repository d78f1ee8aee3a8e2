package com.cyrelor.hub.task.orm.executor;

/**
 * Query result: number of tags of one tag type.
 */
public class CompositeTagCount {

    private int tagTypeno;
    private long tagCount;

    public int getTagTypeno() {
        return tagTypeno;
    }

    public long getTagCount() {
        return tagCount;
    }
}
