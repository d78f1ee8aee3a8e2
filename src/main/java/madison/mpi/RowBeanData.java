package madison.mpi;

/** A bean and what to do with it (its row indicator). */
public class RowBeanData implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final RowInd rowInd;
    private final SegDefBean rowBean;

    public RowBeanData(RowInd rowInd, SegDefBean rowBean)
    {
        this.rowInd = rowInd;
        this.rowBean = rowBean;
    }

    public SegDefBean getRowBean() { return rowBean; }

    @Override
    public String toString() { return rowInd + ":" + rowBean; }
}
