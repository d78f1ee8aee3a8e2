package madison.mpi;

/** Audit mode of an interaction. */
public enum AudMode
{
    UNKNOWN, AUDHEAD
}
