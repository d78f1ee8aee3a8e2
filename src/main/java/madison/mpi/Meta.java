package madison.mpi;

/** The process-wide segment registry; the server fills it from the dictionary at start. */
public class Meta extends MetaBase
{
    private static final Meta s_instance = new Meta();

    protected Meta()
    {
    }

    public static Meta getInstance()
    {
        return s_instance;
    }
}
