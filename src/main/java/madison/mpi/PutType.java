package madison.mpi;

/** How a put treats existing rows. */
public enum PutType
{
    INSERT_UPDATE
}
