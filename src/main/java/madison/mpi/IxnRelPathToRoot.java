package madison.mpi;

import java.util.List;

/** Walks the left links of a relationship type from an entity up to its root (interaction RELPATHTOROOT). */
public class IxnRelPathToRoot extends IxnSvc
{
    public IxnRelPathToRoot(Context ctx)
    {
        super(ctx, IxnType.RELPATHTOROOT);
    }

    public boolean execute(long entRecno, int relTypeno)
    {
        m_argsExt = new Object[] { Long.valueOf(entRecno), Integer.valueOf(relTypeno) };
        return run(null);
    }

    /** The entity numbers from the entity to the root. */
    @SuppressWarnings("unchecked")
    public List<Long> getResult()
    {
        return (List<Long>) m_resultArgsExt;
    }
}
