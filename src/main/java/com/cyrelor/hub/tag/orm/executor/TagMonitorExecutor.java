package com.cyrelor.hub.tag.orm.executor;

import com.cyrelor.hub.model.TagMonitor;
import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.DefaultValueCriteria;

/**
 * Executor of the TagMonitor rows (segment TagMon): one row of watermarks per tag type.
 */
public interface TagMonitorExecutor extends Listable<TagMonitor, DefaultValueCriteria> {

    int create(TagMonitor row);

    int update(TagMonitor row);

    /** The row of the key's tagTypeno, locked until the end of the transaction. */
    TagMonitor getWithLock(TagMonitor key);

    int deleteWithCriteria(DefaultValueCriteria criteria);
}
