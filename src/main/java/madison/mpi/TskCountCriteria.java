package madison.mpi;

/** Criteria of a task count; returnTagCounts also counts tags per task type. */
public class TskCountCriteria extends TskCriteria
{
    private static final long serialVersionUID = 1L;

    private boolean returnTagCounts;

    public boolean getReturnTagCounts() { return returnTagCounts; } public void setReturnTagCounts(boolean v) { returnTagCounts = v; }
}
