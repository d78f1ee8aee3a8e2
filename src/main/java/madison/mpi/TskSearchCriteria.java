/*
 * Task search criteria with an extra cap, maxResults, which reads 0 until set.
 */
package madison.mpi;

/** Criteria of a task search. */
public class TskSearchCriteria extends TskCriteria
{
    private static final long serialVersionUID = 1L;

    private int maxResults;

    public int getMaxResults() { return maxResults; } public void setMaxResults(int v) { maxResults = v; }
}
