package madison.mpi;

/** Row of the entity input queue. */
public class EntIque extends EntQueRow
{
    private static final long serialVersionUID = 1L;

    public EntIque() { super("EntIque"); }
    public EntIque(long memRecno, long entRecno) { super("EntIque", memRecno, entRecno); }
}
