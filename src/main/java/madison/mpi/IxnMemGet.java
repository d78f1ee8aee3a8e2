package madison.mpi;

/** Gets the members (or entities) of the input rows' keys (interaction MEMGET). */
public class IxnMemGet extends IxnSvc
{
    public IxnMemGet(Context ctx)
    {
        super(ctx, IxnType.MEMGET);
    }

    public boolean execute(MemRowList inpRows, MemRowList outRows, GetType getType, KeyType keyType)
    {
        return execute(inpRows, outRows, getType, keyType, null);
    }

    /** As execute, also reading the audit rows of the members into outAudRows. */
    public boolean execute(MemRowList inpRows, MemRowList outRows, GetType getType, KeyType keyType, AudRowList outAudRows)
    {
        m_inpMemRowList = inpRows;
        m_outMemRowList = outRows;
        m_outAudRowList = outAudRows;
        m_getType = getType;
        m_keyType = keyType;
        return run(null);
    }
}
