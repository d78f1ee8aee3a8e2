package madison.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reads and writes bean properties by name (the property name is matched case-insensitively). */
public final class MethodUtils
{
    private MethodUtils() {}

    /** Returns the public getter (getX or isX, no arguments) of a property, or null. */
    public static Method findGetter(Class<?> cls, String property)
    {
        for (Method m : cls.getMethods())
        {
            if (m.getParameterTypes().length == 0 && m.getReturnType() != void.class
                && (m.getName().equalsIgnoreCase("get" + property) || m.getName().equalsIgnoreCase("is" + property)))
                return m;
        }
        return null;
    }

    /** Returns the public one-argument setter of a property, preferring the given parameter type, or null. */
    public static Method findSetter(Class<?> cls, String property, Class<?> paramType)
    {
        Method found = null;
        for (Method m : cls.getMethods())
        {
            if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + property))
            {
                if (paramType == null || m.getParameterTypes()[0] == paramType)
                    return m;
                found = m;
            }
        }
        return found;
    }

    /** Reads a property of a bean. */
    public static Object getValue(Object bean, String property)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        Method m = findGetter(bean.getClass(), property);
        if (m == null)
            throw new NoSuchMethodException(bean.getClass().getName() + ": no getter for [" + property + "]");
        return m.invoke(bean);
    }

    /** Writes a property of a bean through its setter taking the given parameter types, converting numbers as needed. */
    public static void setValue(Object bean, String property, Class<?>[] paramTypes, Object value)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        Method m = findSetter(bean.getClass(), property, paramTypes == null || paramTypes.length == 0 ? null : paramTypes[0]);
        if (m == null)
            throw new NoSuchMethodException(bean.getClass().getName() + ": no setter for [" + property + "]");
        m.invoke(bean, convert(value, m.getParameterTypes()[0]));
    }

    /** Converts a value to a setter's parameter type (numbers between widths, null to zero for primitives). */
    public static Object convert(Object value, Class<?> type)
    {
        if (type == boolean.class)
            return value == null ? Boolean.FALSE : value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value).trim());
        if (type.isPrimitive())
        {
            Number n = value == null ? Integer.valueOf(0) : value instanceof Number ? (Number) value
                : type == double.class ? (Number) Double.valueOf(String.valueOf(value).trim()) : Long.valueOf(String.valueOf(value).trim());
            if (type == double.class) return Double.valueOf(n.doubleValue());
            if (type == long.class) return Long.valueOf(n.longValue());
            if (type == int.class) return Integer.valueOf(n.intValue());
            if (type == short.class) return Short.valueOf(n.shortValue());
        }
        else if (value instanceof Number && !type.isInstance(value))
        {
            Number n = (Number) value;
            if (type == Long.class) return Long.valueOf(n.longValue());
            if (type == Integer.class) return Integer.valueOf(n.intValue());
            if (type == Short.class) return Short.valueOf(n.shortValue());
            if (type == String.class) return n.toString();
        }
        return value;
    }
}
