/*
 * Carries the criteria of an audit history search as a serializable bean: the history type, a time
 * window from begin to end, a result limit, and keys that narrow the search, namely entity type
 * and recno, member recno, source code and member id number, relationship type and link number,
 * direction and a segment attribute filter. The bean itself enforces nothing, so unset numbers
 * read as zero and unset references as null.
 */
package madison.mpi;

import java.util.Date;

/** Criteria of an audit history search (travels in argsExt). */
public class AudSearchHistCriteria implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private HistType histType;
    private Date begin;
    private Date end;
    private int maxResults;
    private String entType;
    private long entRecno;
    private long memRecno;
    private String srcCode;
    private String memIdnum;
    private int relTypeno;
    private long relLinkno;
    private String dirType;
    private String segAttrFilter;

    public HistType getHistType() { return histType; } public void setHistType(HistType v) { histType = v; }
    public Date getBegin() { return begin; } public void setBegin(Date v) { begin = v; }
    public Date getEnd() { return end; } public void setEnd(Date v) { end = v; }
    public int getMaxResults() { return maxResults; } public void setMaxResults(int v) { maxResults = v; }
    public String getEntType() { return entType; } public void setEntType(String v) { entType = v; }
    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public long getMemRecno() { return memRecno; } public void setMemRecno(long v) { memRecno = v; }
    public String getSrcCode() { return srcCode; } public void setSrcCode(String v) { srcCode = v; }
    public String getMemIdnum() { return memIdnum; } public void setMemIdnum(String v) { memIdnum = v; }
    public int getRelTypeno() { return relTypeno; } public void setRelTypeno(int v) { relTypeno = v; }
    public long getRelLinkno() { return relLinkno; } public void setRelLinkno(long v) { relLinkno = v; }
    public String getDirType() { return dirType; } public void setDirType(String v) { dirType = v; }
    public String getSegAttrFilter() { return segAttrFilter; } public void setSegAttrFilter(String v) { segAttrFilter = v; }

    /**
     * Reflection picks up every field, so new fields appear without changes here; the short prefix
     * style prints AudSearchHistCriteria[histType=...,begin=...].
     */
    @Override
    public String toString() { return org.apache.commons.lang.builder.ToStringBuilder.reflectionToString(this, org.apache.commons.lang.builder.ToStringStyle.SHORT_PREFIX_STYLE); }
}
