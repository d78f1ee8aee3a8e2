package madison.mpi;

/** Gets the tasks of the input rows' keys (interaction TSKGET). */
public class IxnTskGet extends IxnSvc
{
    public IxnTskGet(Context ctx)
    {
        super(ctx, IxnType.TSKGET);
    }

    public boolean execute(MemRowList inpRows, MemRowList outRows, GetType getType, KeyType keyType)
    {
        m_inpMemRowList = inpRows;
        m_outMemRowList = outRows;
        m_getType = getType;
        m_keyType = keyType;
        return run(null);
    }
}
