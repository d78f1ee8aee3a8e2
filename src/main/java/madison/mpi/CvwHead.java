/*
 * Holds one dictionary row describing a composite view: its number and name, a kind, a filter
 * string, a function code with its arguments, the member type it applies to, and two level
 * settings. The fields are plain bean properties with paired getters and setters. The audit record
 * numbers and record status come from DicRow.
 */
package madison.mpi;

/** Composite view row. */
public class CvwHead extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int cvwRecno;
    private String cvwName;
    private String cvwKind;
    private String rsFilter;
    private String cvwFuncCode;
    private String cvwFuncArgs;
    private int memTypeno;
    private int mcaLevel;
    private int audLevel;

    /**
     * cvwRecno is the number that CvwXseg and GrpXcvw rows carry in their own cvwRecno fields.
     */
    public int getCvwRecno() { return cvwRecno; } public void setCvwRecno(int v) { cvwRecno = v; }
    public String getCvwName() { return cvwName; } public void setCvwName(String v) { cvwName = v; }
    public String getCvwKind() { return cvwKind; } public void setCvwKind(String v) { cvwKind = v; }
    public String getRsFilter() { return rsFilter; } public void setRsFilter(String v) { rsFilter = v; }
    public String getCvwFuncCode() { return cvwFuncCode; } public void setCvwFuncCode(String v) { cvwFuncCode = v; }
    public String getCvwFuncArgs() { return cvwFuncArgs; } public void setCvwFuncArgs(String v) { cvwFuncArgs = v; }
    public int getMemTypeno() { return memTypeno; } public void setMemTypeno(int v) { memTypeno = v; }
    public int getMcaLevel() { return mcaLevel; } public void setMcaLevel(int v) { mcaLevel = v; }
    public int getAudLevel() { return audLevel; } public void setAudLevel(int v) { audLevel = v; }
}
