package madison.mpi;

/** Inserts or updates task rows (interaction TSKPUT). */
public class IxnTskPut extends IxnSvc
{
    public IxnTskPut(Context ctx)
    {
        super(ctx, IxnType.TSKPUT);
    }

    public boolean execute(MemRowList inpRows, PutType putType)
    {
        m_inpMemRowList = inpRows;
        m_putType = putType;
        return run(null);
    }
}
