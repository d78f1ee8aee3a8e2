package madison.mpi;

/** Row of the entity output queue. */
public class EntOque extends EntQueRow
{
    private static final long serialVersionUID = 1L;

    /** Work owner of a row no engine has taken. */
    public static final String DEFAULT_WRKOWNER = "new";
    /** Work priority of relationship work rows. */
    public static final short RELATIONSHIP_WRKPRIOR = 1;

    public EntOque() { super("EntOque"); }
    public EntOque(long memRecno) { super("EntOque"); setMemRecno(memRecno); }
    public EntOque(long memRecno, long entRecno) { super("EntOque", memRecno, entRecno); }
}
