package madison.mpi;

/** What a get returns: the members asked for or their whole entities. */
public enum GetType
{
    ASMEMBER, ASENTITY
}
