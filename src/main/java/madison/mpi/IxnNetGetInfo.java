package madison.mpi;

/** Gets the server's interaction statistics rows (IXNHEAD, IXNSTAT) (interaction NETGETINFO). */
public class IxnNetGetInfo extends IxnSvc
{
    public IxnNetGetInfo(Context ctx)
    {
        super(ctx, IxnType.NETGETINFO);
    }

    public boolean execute(DicRowList outRows)
    {
        m_outDicRowList = outRows;
        return run(null);
    }
}
