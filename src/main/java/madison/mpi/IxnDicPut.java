package madison.mpi;

/** Inserts, updates or deletes dictionary rows as their row indicators say (interaction DICPUT). */
public class IxnDicPut extends IxnSvc
{
    public IxnDicPut(Context ctx)
    {
        super(ctx, IxnType.DICPUT);
    }

    public boolean execute(UsrHead authUsr, DicRowList inpRows)
    {
        m_inpDicRowList = inpRows;
        return run(authUsr);
    }
}
