package madison.mpi;

/** When a put matches and links the member. */
public enum MatchMode
{
    IMMEDIATE
}
