package madison.mpi;

import java.util.HashMap;
import java.util.Map;

/** Result of a task count: tasks per task type, and tags per task type and tag type. */
public class TskSearchCountResult implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private Map<Integer,Long> tskCounts = new HashMap<Integer,Long>();
    private Map<Integer,Map<Integer,Long>> tagCounts = new HashMap<Integer,Map<Integer,Long>>();

    public Map<Integer,Long> getTskCounts() { return tskCounts; } public void setTskCounts(Map<Integer,Long> v) { tskCounts = v; }
    public Map<Integer,Map<Integer,Long>> getTagCounts() { return tagCounts; } public void setTagCounts(Map<Integer,Map<Integer,Long>> v) { tagCounts = v; }

    @Override
    public String toString() { return org.apache.commons.lang.builder.ToStringBuilder.reflectionToString(this, org.apache.commons.lang.builder.ToStringStyle.SHORT_PREFIX_STYLE); }
}
