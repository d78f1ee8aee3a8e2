package madison.mpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import madison.util.Testable;

/** An ordered list of rows, the input or output of an interaction. */
public abstract class RowList implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected final List<Row> m_rows = new ArrayList<Row>();

    public void addRow(Row row) { m_rows.add(row); }
    public int size() { return m_rows.size(); }
    public boolean isEmpty() { return m_rows.isEmpty(); }
    public Row rowAt(int i) { return m_rows.get(i); }
    public void removeAllRows() { m_rows.clear(); }

    /** Iterates over all rows (over a copy, so the list may change meanwhile). */
    public RowIterator rows() { return new RowIterator(new ArrayList<Row>(m_rows), null); }

    /** Iterates over the rows passing the test (e.g. a ClassTest). */
    public RowIterator rows(Testable test) { return new RowIterator(new ArrayList<Row>(m_rows), test); }

    @Override
    public String toString() { return getClass().getSimpleName() + m_rows; }
}
