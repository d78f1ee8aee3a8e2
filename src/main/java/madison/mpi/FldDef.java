/*
 * Describes one field of a segment: its name, its type, its display size, whether it is a table
 * column and whether it may be null. The constructor derives a bean property name from the field
 * name once. getClassArrayType gives the type a setter for that property takes, so a caller can
 * look up the row's accessor by reflection.
 */
package madison.mpi;

import java.io.Serializable;

/** Definition of one field of a segment. */
public class FldDef implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String m_fldName;
    private FldType m_fldType;
    private int m_fldDispSize;
    private boolean m_nonDb;
    private boolean m_nullOk;
    private String m_propertyName;

    public FldDef(String fldName, FldType fldType, int fldDispSize, boolean nonDb, boolean nullOk)
    {
        m_fldName = fldName;
        m_fldType = fldType;
        m_fldDispSize = fldDispSize;
        m_nonDb = nonDb;
        m_nullOk = nullOk;
        // The property name is derived once here. m_fldName has no setter, so the two cannot drift
        // apart.
        m_propertyName = toPropertyName(fldName);
    }

    /** Bean property name of a field name: "mem_recno" or "MemRecno" gives "memRecno". */
    private static String toPropertyName(String fldName)
    {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char c : fldName.toCharArray())
        {
            // An underscore only asks for an upper-case next letter once something has been
            // written. So "_mem_recno" gives "memRecno", and leading underscores are dropped.
            if (c == '_')
                up = sb.length() > 0;
            else
            {
                sb.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        // Lower-cases the first letter so "MemRecno" also gives "memRecno". An empty or
        // all-underscore name leaves the builder empty, skips this step and gives "".
        if (sb.length() > 0)
            sb.setCharAt(0, Character.toLowerCase(sb.charAt(0)));
        return sb.toString();
    }

    public String getFldName() { return m_fldName; }
    public FldType getFldType() { return m_fldType; }
    public int getFldDispSize() { return m_fldDispSize; }
    public boolean isNONDB() { return m_nonDb; }
    public boolean isNULLOK() { return m_nullOk; }
    public String getPropertyName() { return m_propertyName; }

    /** Parameter types of the setter of this field's property. */
    public Class<?>[] getClassArrayType()
    {
        // A null type falls back to Object.class. For SHORT, INT and LONG the primitive class is
        // returned, not its wrapper.
        return new Class<?>[] { m_fldType == null ? Object.class : m_fldType.getJavaType() };
    }

    @Override
    public String toString() { return m_fldName + ":" + m_fldType; }
}
