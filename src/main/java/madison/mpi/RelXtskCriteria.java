/*
 * Serializable criteria of a relationship task get: a key type code, an entity type and the task
 * type numbers to match, with a reflective toString for logs.
 */
package madison.mpi;

import java.util.ArrayList;
import java.util.List;

/** Criteria of a relationship task get; keyType is a KeyType code. */
public class RelXtskCriteria implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private int keyType;
    private String entType;
    /**
     * The list starts empty, so getTskTypenos gives null only after setTskTypenos(null); the
     * setter keeps the caller's list itself rather than a copy.
     */
    private List<Integer> tskTypenos = new ArrayList<Integer>();

    public int getKeyType() { return keyType; } public void setKeyType(int v) { keyType = v; }
    public String getEntType() { return entType; } public void setEntType(String v) { entType = v; }
    public List<Integer> getTskTypenos() { return tskTypenos; } public void setTskTypenos(List<Integer> v) { tskTypenos = v; }

    @Override
    public String toString() { return org.apache.commons.lang.builder.ToStringBuilder.reflectionToString(this, org.apache.commons.lang.builder.ToStringStyle.SHORT_PREFIX_STYLE); }
}
