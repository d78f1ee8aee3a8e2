package madison.mpi;

/** Draws the next numbers of the sequences named by the input SeqGen rows (interaction DICGENKEY). */
public class IxnDicGenKey extends IxnSvc
{
    public IxnDicGenKey(Context ctx)
    {
        super(ctx, IxnType.DICGENKEY);
    }

    public boolean execute(UsrHead authUsr, DicRowList inpRows, DicRowList outRows)
    {
        m_inpDicRowList = inpRows;
        m_outDicRowList = outRows;
        return run(authUsr);
    }
}
