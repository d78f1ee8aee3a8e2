/*
 * A dictionary row defining a tag type: its number and name, the entity type it applies to, a
 * useRelated flag and the recno of a ruleset.
 */
package madison.mpi;

/** Tag type row. */
public class TagType extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int tagTypeno;
    private String tagType;
    private String entType;
    /**
     * One character wide through its Fld size instead of the default string width of 64.
     */
    @Fld(size = 1) private String useRelated;
    private int rulesetRecno;

    public int getTagTypeno() { return tagTypeno; } public void setTagTypeno(int v) { tagTypeno = v; }
    public String getTagType() { return tagType; } public void setTagType(String v) { tagType = v; }
    public String getEntType() { return entType; } public void setEntType(String v) { entType = v; }
    public String getUseRelated() { return useRelated; } public void setUseRelated(String v) { useRelated = v; }
    public int getRulesetRecno() { return rulesetRecno; } public void setRulesetRecno(int v) { rulesetRecno = v; }
}
