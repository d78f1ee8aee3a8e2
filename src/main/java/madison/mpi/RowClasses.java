/*
 * Maps segment codes to the row bean classes of this package and back. A static initializer fills
 * one table keyed by each listed class's simple name in upper case. classOf looks a code up
 * through the same uppercasing, while codeOf derives a code from a class.
 */
package madison.mpi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The row classes of this package and their segment codes: the class name, interned (callers
 * compare codes such as "IxnHead" by identity); lookups by code ignore case.
 */
final class RowClasses
{
    /**
     * Keys use the root locale, so "ixnhead" and "IXNHEAD" both find IxnHead.class whatever the
     * default locale is.
     */
    private static final Map<String, Class<? extends SegDefBean>> s_byCode = new HashMap<String, Class<? extends SegDefBean>>();

    static
    {
        Class<?>[] classes = { AudHead.class, AudXmem.class, ClusterCfg.class, CvwHead.class, CvwXseg.class, EntIque.class,
            EntLink.class, EntOque.class, EntQueRow.class, EntType.class, EntXeia.class, EntXtsk.class,
            EvtDest.class, EvtList.class, EvtType.class, EvtXmsg.class, GrpHead.class, GrpXapp.class,
            GrpXcvw.class, GrpXixn.class, GrpXseg.class, IdtXtsk.class, IxnHead.class, IxnStat.class,
            MemAttrRow.class, MemBktd.class, MemHead.class, MemQryd.class, MemType.class, MemXeia.class,
            MemXtsk.class, RelAttrBean.class, RelLink.class, RelSegAttr.class, RelType.class, RelXtsk.class,
            Rule.class, RuleArg.class, Ruleset.class, RulesetArg.class, SegAttr.class, SegHead.class,
            SeqGen.class, SrcHead.class, SrcXent.class, StrFreq.class, SysProp.class, Tag.class, TagType.class,
            TskNote.class, TskType.class, UsrHead.class };
        // asSubclass throws ClassCastException while the class loads if a listed class is not a
        // SegDefBean.
        for (Class<?> c : classes)
            s_byCode.put(c.getSimpleName().toUpperCase(Locale.ROOT), c.asSubclass(SegDefBean.class));
    }

    private RowClasses() {}

    /**
     * Interning makes every code taken from the same class the same String instance, which
     * identity comparison by callers depends on.
     */
    static String codeOf(Class<?> cls) { return cls.getSimpleName().intern(); }

    /**
     * Returns null for a code with no listed class; a null code throws NullPointerException.
     */
    static Class<? extends SegDefBean> classOf(String segCode) { return s_byCode.get(segCode.toUpperCase(Locale.ROOT)); }
}
