/*
 * Bundles the criteria of a member history get into one serializable object meant to travel in an
 * interaction's argsExt. It holds a get type, entity type, member keys (memRecno, entRecno, or
 * srcCode with memIdnum), an audit number, segment and record-status filters and a view name.
 * Every member is a plain field with a getter and setter.
 */
package madison.mpi;

/** Criteria of a member history get (travels in argsExt). */
public class MemGetHistCriteria implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private GetType getType;
    private String entType;
    private long memRecno;
    private long entRecno;
    private String srcCode;
    private String memIdnum;
    private long audRecno;
    private String segAttrFilter;
    private String recStatFilter;
    private String cvwName;

    public GetType getGetType() { return getType; } public void setGetType(GetType v) { getType = v; }
    public String getEntType() { return entType; } public void setEntType(String v) { entType = v; }
    public long getMemRecno() { return memRecno; } public void setMemRecno(long v) { memRecno = v; }
    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public String getSrcCode() { return srcCode; } public void setSrcCode(String v) { srcCode = v; }
    public String getMemIdnum() { return memIdnum; } public void setMemIdnum(String v) { memIdnum = v; }
    public long getAudRecno() { return audRecno; } public void setAudRecno(long v) { audRecno = v; }
    public String getSegAttrFilter() { return segAttrFilter; } public void setSegAttrFilter(String v) { segAttrFilter = v; }
    public String getRecStatFilter() { return recStatFilter; } public void setRecStatFilter(String v) { recStatFilter = v; }
    public String getCvwName() { return cvwName; } public void setCvwName(String v) { cvwName = v; }

    /**
     * Prints each field by reflection with a short class-name prefix, so log output lists fields
     * added later without any change here.
     */
    @Override
    public String toString() { return org.apache.commons.lang.builder.ToStringBuilder.reflectionToString(this, org.apache.commons.lang.builder.ToStringStyle.SHORT_PREFIX_STYLE); }
}
