package madison.mpi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of segment definitions, looked up by code (any case). Definitions added from
 * the dictionary replace the ones read off the row classes, which are made on first use.
 */
public class MetaBase
{
    private final Map<String, SegDef> m_byCode = new ConcurrentHashMap<String, SegDef>();
    private final Map<Class<?>, SegDef> m_byClass = new ConcurrentHashMap<Class<?>, SegDef>();

    private static String key(String segCode)
    {
        return segCode.toUpperCase(Locale.ROOT);
    }

    /** Adds a segment definition, replacing any with the same code. */
    public void addSegDef(SegDef segDef)
    {
        m_byCode.put(key(segDef.getSegCode()), segDef);
        if (segDef.getBeanClass() != null && segDef.getSegCode().equalsIgnoreCase(RowClasses.codeOf(segDef.getBeanClass())))
            m_byClass.put(segDef.getBeanClass(), segDef);
    }

    /** The definition of a segment code (any case), or null when neither added nor a row class. */
    public SegDef getSegDefByCode(String segCode)
    {
        if (segCode == null)
            return null;
        String code = key(segCode);
        SegDef segDef = m_byCode.get(code);
        if (segDef == null)
        {
            Class<? extends SegDefBean> cls = RowClasses.classOf(code);
            if (cls != null)
                segDef = getSegDefForClass(cls);
        }
        return segDef;
    }

    /** The definition of a row class: the added one of its code, else one read off the class. */
    public SegDef getSegDefForClass(Class<? extends SegDefBean> cls)
    {
        SegDef segDef = m_byClass.get(cls);
        if (segDef == null)
        {
            String code = RowClasses.codeOf(cls);
            segDef = m_byCode.get(key(code));
            if (segDef == null)
            {
                segDef = SegDef.forClass(code, 0, cls);
                m_byCode.put(key(code), segDef);
            }
            m_byClass.put(cls, segDef);
        }
        return segDef;
    }

    /** All definitions added or made so far. */
    public List<SegDef> getSegDefs()
    {
        return new ArrayList<SegDef>(m_byCode.values());
    }
}
