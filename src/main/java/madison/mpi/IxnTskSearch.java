package madison.mpi;

/** Searches tasks matching the criteria rows (interaction TSKSEARCH). */
public class IxnTskSearch extends IxnSvc
{
    public IxnTskSearch(Context ctx)
    {
        super(ctx, IxnType.TSKSEARCH);
    }

    public boolean execute(MemRowList inpRows, MemRowList outRows)
    {
        m_inpMemRowList = inpRows;
        m_outMemRowList = outRows;
        return run(null);
    }
}
