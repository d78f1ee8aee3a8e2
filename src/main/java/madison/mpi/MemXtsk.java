/*
 * Adds a nonDb entity number to a task row so that it meets MemRow's abstract entRecno accessors.
 */
package madison.mpi;

/** Task of a member. */
public class MemXtsk extends XtskRow
{
    private static final long serialVersionUID = 1L;

    @Fld(nonDb = true) private long entRecno;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
}
