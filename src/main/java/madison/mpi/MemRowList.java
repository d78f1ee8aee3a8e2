package madison.mpi;

import java.util.HashSet;
import java.util.Set;

/** A list of member rows (member heads, attributes, tasks, entity rows). */
public class MemRowList extends RowList
{
    private static final long serialVersionUID = 1L;

    @Override
    public MemRow rowAt(int i) { return (MemRow) m_rows.get(i); }

    public void addRows(MemRowList rows) { m_rows.addAll(rows.m_rows); }

    /** The rows as an array; every row must be a MemRow. */
    public MemRow[] listToArray() { return m_rows.toArray(new MemRow[m_rows.size()]); }

    /** Number of member heads in the list. */
    public int getMemberCount()
    {
        int n = 0;
        for (Row row : m_rows)
            if (row instanceof MemHead)
                ++n;
        return n;
    }

    /** Number of distinct entities (non-zero entRecnos) of the member heads in the list. */
    public int getEntityCount()
    {
        Set<Long> ents = new HashSet<Long>();
        for (Row row : m_rows)
            if (row instanceof MemHead && ((MemHead) row).getEntRecno() != 0)
                ents.add(((MemHead) row).getEntRecno());
        return ents.size();
    }
}
