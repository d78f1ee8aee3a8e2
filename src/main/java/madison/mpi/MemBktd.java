/*
 * Holds one bucket hash of a member, with the entity number carried as a nonDb field to meet
 * MemRow's abstract entRecno accessors.
 */
package madison.mpi;

/** Bucket row of a member. */
public class MemBktd extends MemRow
{
    private static final long serialVersionUID = 1L;

    @Fld(nonDb = true) private long entRecno;
    private long bktHash;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public long getBktHash() { return bktHash; } public void setBktHash(long v) { bktHash = v; }
}
