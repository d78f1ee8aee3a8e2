package madison.mpi;

import java.util.Date;

/** Type of a segment field. */
public enum FldType
{
    STRING(1, String.class), SHORT(2, short.class), INT(3, int.class), DATE(4, Date.class), LONG(5, long.class);

    private final int m_code;
    private final Class<?> m_javaType;

    FldType(int code, Class<?> javaType)
    {
        m_code = code;
        m_javaType = javaType;
    }

    public int toInt() { return m_code; }

    /** The Java type of a bean property holding a field of this type. */
    public Class<?> getJavaType() { return m_javaType; }

    /** The field type of a bean property type, or null if none fits. */
    public static FldType fromJavaType(Class<?> type)
    {
        if (type == String.class) return STRING;
        if (type == short.class || type == Short.class) return SHORT;
        if (type == int.class || type == Integer.class) return INT;
        if (type == long.class || type == Long.class) return LONG;
        if (Date.class.isAssignableFrom(type)) return DATE;
        return null;
    }
}
