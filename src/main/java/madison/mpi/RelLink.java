package madison.mpi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.util.TrackingList;

/**
 * Relationship link between two entities, with its attributes by attribute code. A link made by
 * the linker carries the recno of its rule; relFlag ("Y"/"N") says whether the linker may remove it.
 */
public class RelLink extends AuditableBean
{
    private static final long serialVersionUID = 1L;

    private long relLinkno;
    private int relTypeno;
    private int relSeqno;
    private long entRecnoLeft;
    private long entRecnoRight;
    private int ruleRecno;
    @Fld(size = 1) private String relFlag;
    private String recStat;

    public long getRelLinkno() { return relLinkno; } public void setRelLinkno(long v) { relLinkno = v; }
    public int getRelTypeno() { return relTypeno; } public void setRelTypeno(int v) { relTypeno = v; }
    public int getRelSeqno() { return relSeqno; } public void setRelSeqno(int v) { relSeqno = v; }
    public long getEntRecnoLeft() { return entRecnoLeft; } public void setEntRecnoLeft(long v) { entRecnoLeft = v; }
    public long getEntRecnoRight() { return entRecnoRight; } public void setEntRecnoRight(long v) { entRecnoRight = v; }
    public int getRuleRecno() { return ruleRecno; } public void setRuleRecno(int v) { ruleRecno = v; }
    public String getRelFlag() { return relFlag; } public void setRelFlag(String v) { relFlag = v; }
    public String getRecStat() { return recStat; } public void setRecStat(String v) { recStat = v; }

    /** Attribute beans by attribute code; each list tracks its adds and removes until reset. */
    private final Map<String, TrackingList<RelAttrBean>> relAttrs = new LinkedHashMap<String, TrackingList<RelAttrBean>>();

    public boolean isCreatedByUser() { return ruleRecno == 0; }
    public boolean isRemovableByLinker() { return "Y".equalsIgnoreCase(relFlag); }

    public Set<String> getRelAttrCodes() { return relAttrs.keySet(); }

    /** The attribute beans of a code (a TrackingList), or null when the link has none. */
    public List<RelAttrBean> getRelAttrBeans(String attrCode) { return relAttrs.get(attrCode); }

    public void addRelAttrBean(String attrCode, RelAttrBean bean)
    {
        TrackingList<RelAttrBean> list = relAttrs.get(attrCode);
        if (list == null)
            relAttrs.put(attrCode, list = new TrackingList<RelAttrBean>());
        list.add(bean);
    }

    /** Forgets the tracked adds and removes of the attribute lists. */
    public void reset()
    {
        for (TrackingList<RelAttrBean> list : relAttrs.values())
            list.reset();
    }
}
