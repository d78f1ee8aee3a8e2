package madison.mpi;

import java.util.List;

import madison.util.Testable;

/** Walks the rows of a row list that pass an optional test. */
public class RowIterator
{
    private final List<? extends Row> m_rows;
    private final Testable m_test;
    private int m_pos;

    public RowIterator(List<? extends Row> rows, Testable test)
    {
        m_rows = rows;
        m_test = test;
        skip();
    }

    private void skip()
    {
        while (m_pos < m_rows.size() && m_test != null && !m_test.test(m_rows.get(m_pos)))
            ++m_pos;
    }

    public boolean hasMoreRows()
    {
        return m_pos < m_rows.size();
    }

    /** The next row, or null when there is none. */
    public Row nextRow()
    {
        if (!hasMoreRows())
            return null;
        Row row = m_rows.get(m_pos++);
        skip();
        return row;
    }

    /** Starts again from the first row. */
    public void reset()
    {
        m_pos = 0;
        skip();
    }
}
