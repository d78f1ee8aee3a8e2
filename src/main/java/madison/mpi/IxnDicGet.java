package madison.mpi;

/** Gets the dictionary rows of the segments in the segment code filter (interaction DICGET). */
public class IxnDicGet extends IxnSvc
{
    public IxnDicGet(Context ctx)
    {
        super(ctx, IxnType.DICGET);
    }

    public boolean execute(UsrHead authUsr, DicRowList outRows)
    {
        m_outDicRowList = outRows;
        return run(authUsr);
    }
}
