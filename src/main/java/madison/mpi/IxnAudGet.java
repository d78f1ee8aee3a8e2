package madison.mpi;

/** Gets the audit rows of the input audit rows' keys (interaction AUDGET). */
public class IxnAudGet extends IxnSvc
{
    public IxnAudGet(Context ctx)
    {
        super(ctx, IxnType.AUDGET);
    }

    public boolean execute(UsrHead authUsr, AudRowList inpRows, AudRowList outRows)
    {
        m_inpAudRowList = inpRows;
        m_outAudRowList = outRows;
        return run(authUsr);
    }
}
