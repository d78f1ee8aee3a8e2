package madison.mpi;

/** A list of dictionary rows. */
public class DicRowList extends RowList
{
    private static final long serialVersionUID = 1L;

    public void addRows(DicRowList rows) { m_rows.addAll(rows.m_rows); }
}
