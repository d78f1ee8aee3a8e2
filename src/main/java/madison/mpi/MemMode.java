package madison.mpi;

/** How a put treats attributes missing from the input. */
public enum MemMode
{
    EXPLICIT
}
