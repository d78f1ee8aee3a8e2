package madison.mpi;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import madison.util.MethodUtils;

/** Definition of a segment: its code, recno, bean class and fields. */
public class SegDef implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Name of the row indicator field, the last field of every row segment. */
    public static final String ROWIND = "rowInd";

    private final String m_segCode;
    private final int m_segRecno;
    private final Class<? extends SegDefBean> m_beanClass;
    private final List<FldDef> m_fldDefs = new ArrayList<FldDef>();
    private final Map<String, FldDef> m_byName = new HashMap<String, FldDef>();
    private FldDef m_rowIndFld;

    /** A segment with the given fields; a row bean class also gets the row indicator field. */
    public SegDef(String segCode, int segRecno, Class<? extends SegDefBean> beanClass, List<FldDef> fldDefs)
    {
        m_segCode = segCode;
        m_segRecno = segRecno;
        m_beanClass = beanClass;
        for (FldDef f : fldDefs)
            addFldDef(f);
        if (beanClass != null && Row.class.isAssignableFrom(beanClass) && !m_byName.containsKey(ROWIND.toLowerCase(Locale.ROOT)))
            m_rowIndFld = addFldDef(new FldDef(ROWIND, null, 1, true, true));
        else
            m_rowIndFld = m_byName.get(ROWIND.toLowerCase(Locale.ROOT));
    }

    /** A segment whose fields are the bean class's fields of a field type, in declaration order (superclasses first). */
    public static SegDef forClass(String segCode, int segRecno, Class<? extends SegDefBean> beanClass)
    {
        return new SegDef(segCode, segRecno, beanClass, fldDefsOf(beanClass));
    }

    /** The field definitions read off a bean class: its fields of a field type that are bean properties. */
    public static List<FldDef> fldDefsOf(Class<?> beanClass)
    {
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass())
            chain.add(c);
        Collections.reverse(chain);
        List<FldDef> list = new ArrayList<FldDef>();
        for (Class<?> c : chain)
        {
            for (Field f : c.getDeclaredFields())
            {
                int mod = f.getModifiers();
                FldType type = FldType.fromJavaType(f.getType());
                String name = f.getName().startsWith("m_") ? f.getName().substring(2) : f.getName();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || type == null
                    || MethodUtils.findGetter(beanClass, name) == null || MethodUtils.findSetter(beanClass, name, null) == null)
                    continue;
                Fld fld = f.getAnnotation(Fld.class);
                int size = fld != null && fld.size() > 0 ? fld.size() : dispSize(type);
                list.add(new FldDef(name, type, size, fld != null && fld.nonDb(), !f.getType().isPrimitive()));
            }
        }
        return list;
    }

    private static int dispSize(FldType type)
    {
        switch (type)
        {
            case SHORT: return 6;
            case INT: return 11;
            case LONG: return 20;
            case DATE: return 19;
            default: return 64;
        }
    }

    private FldDef addFldDef(FldDef f)
    {
        m_fldDefs.add(f);
        m_byName.put(f.getFldName().replace("_", "").toLowerCase(Locale.ROOT), f);
        m_byName.put(f.getPropertyName().toLowerCase(Locale.ROOT), f);
        return f;
    }

    public String getSegCode() { return m_segCode; }
    public int getSegRecno() { return m_segRecno; }
    public Class<? extends SegDefBean> getBeanClass() { return m_beanClass; }
    public int getFldDefCnt() { return m_fldDefs.size(); }
    public FldDef getFldDefByNo(int fldNo) { return m_fldDefs.get(fldNo); }
    public FldDef getFldDef_ROWIND() { return m_rowIndFld; }

    /** The field of that name (field or property name, any case), or null. */
    public FldDef getFldDefByName(String name)
    {
        return name == null ? null : m_byName.get(name.replace("_", "").toLowerCase(Locale.ROOT));
    }

    /** A new bean of this segment; markInsert sets the row indicator of a new row to INSERT. */
    public SegDefBean newInstance(boolean markInsert)
    {
        if (m_beanClass == null)
            throw new IllegalStateException("segment " + m_segCode + " has no bean class");
        SegDefBean bean;
        try
        {
            bean = m_beanClass.getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("cannot create a bean of segment " + m_segCode, e);
        }
        if (bean instanceof MemAttrRow)
            ((MemAttrRow) bean).setSegCode(m_segCode);
        if (bean instanceof RelAttrBean)
            ((RelAttrBean) bean).setSegCode(m_segCode);
        if (markInsert && bean instanceof Row)
            ((Row) bean).setRowInd(RowInd.INSERT);
        return bean;
    }

    @Override
    public String toString() { return m_segCode + "(" + m_segRecno + ")" + m_fldDefs; }
}
