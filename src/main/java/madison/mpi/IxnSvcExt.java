/*
 * Exposes the row lists that IxnSvc keeps protected, so code outside its subclasses can set them
 * before execute(UsrHead) and read the member lists after it. The audit lists and the output
 * dictionary list can be set here but not read back through this class.
 */
package madison.mpi;

/** An interaction whose row lists are open to the caller (the server side and hand-built interactions). */
public class IxnSvcExt extends IxnSvc
{
    public IxnSvcExt(Context ctx, IxnType ixnType)
    {
        super(ctx, ixnType);
    }

    public void setInpAudRowList(AudRowList rows) { m_inpAudRowList = rows; }
    public DicRowList getInpDicRowList() { return m_inpDicRowList; }
    public void setInpDicRowList(DicRowList rows) { m_inpDicRowList = rows; }
    public MemRowList getInpMemRowList() { return m_inpMemRowList; }
    public void setInpMemRowList(MemRowList rows) { m_inpMemRowList = rows; }
    public void setOutAudRowList(AudRowList rows) { m_outAudRowList = rows; }
    public void setOutDicRowList(DicRowList rows) { m_outDicRowList = rows; }
    public MemRowList getOutMemRowList() { return m_outMemRowList; }
    public void setOutMemRowList(MemRowList rows) { m_outMemRowList = rows; }
}
