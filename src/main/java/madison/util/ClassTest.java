package madison.util;

import java.io.Serializable;

import madison.mpi.MemAttrRow;
import madison.mpi.RelAttrBean;
import madison.mpi.SegDefBean;

/**
 * Passes the rows that are instances of a given class (taken from a prototype row or a class name).
 * A prototype attribute row of a dictionary segment (MemAttrRow, RelAttrBean) also fixes the segment code.
 */
public class ClassTest implements Testable, Serializable
{
    private static final long serialVersionUID = 1L;

    private final Class<?> m_class;
    private String m_segCode;

    public ClassTest(Object prototypeRow)
    {
        m_class = prototypeRow.getClass();
        if (prototypeRow instanceof MemAttrRow || prototypeRow instanceof RelAttrBean)
        {
            String code = ((SegDefBean) prototypeRow).getRowSegCode();
            if (!code.equalsIgnoreCase(m_class.getSimpleName()))
                m_segCode = code;
        }
    }

    public ClassTest(String className)
    {
        String name = className.indexOf('.') < 0 ? "madison.mpi." + className : className;
        try
        {
            m_class = Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalArgumentException("unknown row class [" + className + "]", e);
        }
    }

    public boolean test(Object row)
    {
        return row != null && m_class.isInstance(row)
            && (m_segCode == null || m_segCode.equalsIgnoreCase(((SegDefBean) row).getRowSegCode()));
    }
}
