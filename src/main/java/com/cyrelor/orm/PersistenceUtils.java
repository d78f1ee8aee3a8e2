package com.cyrelor.orm;

import com.cyrelor.orm.criteria.Conjunction;

/**
 * Table names of segments: <code>mpi_&lt;segment&gt;</code>, and <code>mpi_&lt;segment&gt;_&lt;entity type&gt;</code>
 * for the segments kept per entity type.
 */
public final class PersistenceUtils
{
    private static final String PREFIX = "mpi_";

    private PersistenceUtils()
    {
    }

    /**
     * Table name of a segment, e.g. "TagMon" -> "mpi_tagmon".
     * @param segCode segment code or name
     * @return table name
     */
    public static String getSegmentTableName(String segCode)
    {
        return PREFIX + Conjunction.checkName(segCode).toLowerCase();
    }

    /**
     * Table name of a segment kept per entity type, e.g. ("EntLink", "id") -> "mpi_entlink_id".
     * @param segmentName segment name
     * @param entityType entity type code
     * @return table name
     */
    public static String getEntitySegmentTableName(String segmentName, String entityType)
    {
        return getSegmentTableName(segmentName) + "_" + Conjunction.checkName(entityType).toLowerCase();
    }
}
