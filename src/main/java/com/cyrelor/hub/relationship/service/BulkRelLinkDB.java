package com.cyrelor.hub.relationship.service;

import com.cyrelor.orm.Listable;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;

import madison.mpi.AudHead;

/**
 * Database access for bulk relationship linking.
 */
public interface BulkRelLinkDB {

    /** All rows of the dictionary segment read by the given executor. */
    <T> List<T> getDictionaryRows(Class<? extends Listable<T, SegmentValueCriteria>> executorClass);

    /** Creates and returns a new audit header for the system user. */
    AudHead makeAudHead();

    /** Reserves increment numbers of the sequence and returns the first. */
    long getNext(String sequenceName, long increment);
}
