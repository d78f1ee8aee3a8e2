/*
 * Serializable criteria of a relationship history get: a relationship type number, a link number,
 * an entity type and recno, a direction type and an audit recno, each a plain property with a
 * getter and setter. Java serialization carries it in the interaction message, and toString lists
 * its fields for logs.
 */
package madison.mpi;

/** Criteria of a relationship history get (travels in argsExt). */
public class RelGetHistCriteria implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private int relTypeno;
    private long relLinkno;
    private String entType;
    private long entRecno;
    private String dirType;
    private long audRecno;

    public int getRelTypeno() { return relTypeno; } public void setRelTypeno(int v) { relTypeno = v; }
    public long getRelLinkno() { return relLinkno; } public void setRelLinkno(long v) { relLinkno = v; }
    public String getEntType() { return entType; } public void setEntType(String v) { entType = v; }
    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public String getDirType() { return dirType; } public void setDirType(String v) { dirType = v; }
    public long getAudRecno() { return audRecno; } public void setAudRecno(long v) { audRecno = v; }

    /**
     * Reflection lists every field, so a fresh object prints as
     * RelGetHistCriteria[relTypeno=0,relLinkno=0,entType=<null>,...].
     */
    @Override
    public String toString() { return org.apache.commons.lang.builder.ToStringBuilder.reflectionToString(this, org.apache.commons.lang.builder.ToStringStyle.SHORT_PREFIX_STYLE); }
}
