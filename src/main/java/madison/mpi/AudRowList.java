package madison.mpi;

/** A list of audit rows. */
public class AudRowList extends RowList
{
    private static final long serialVersionUID = 1L;
}
