package madison.mpi;

import java.util.HashMap;
import java.util.Map;

/** Result of a task count: tasks per entity type (0 = member and identity tasks), and tags per entity type and tag type. */
public class TskSearchCountResult implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<Integer,Long> tskCounts = new HashMap<Integer,Long>();
    private final Map<Integer,Map<Integer,Long>> tagCounts = new HashMap<Integer,Map<Integer,Long>>();

    public Map<Integer,Long> getTskCounts() { return tskCounts; }
    public Map<Integer,Map<Integer,Long>> getTagCounts() { return tagCounts; }

    @Override
    public String toString() { return org.apache.commons.lang.builder.ToStringBuilder.reflectionToString(this, org.apache.commons.lang.builder.ToStringStyle.SHORT_PREFIX_STYLE); }
}
