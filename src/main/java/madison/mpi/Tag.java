/*
 * An auditable row tagging a member. It records the tag's own recno, the member's recno and entity
 * type, the tag type number and status, and a task type and task recno. Recnos are long and type
 * numbers int, as in the task rows.
 */
package madison.mpi;

/** Tag of a member. */
public class Tag extends AuditableBean
{
    private static final long serialVersionUID = 1L;

    private long tagRecno;
    private long memRecno;
    private int entTypeno;
    private int tagTypeno;
    private String tagStat;
    private int tskTypeno;
    private long tskRecno;

    public long getTagRecno() { return tagRecno; } public void setTagRecno(long v) { tagRecno = v; }
    public long getMemRecno() { return memRecno; } public void setMemRecno(long v) { memRecno = v; }
    public int getEntTypeno() { return entTypeno; } public void setEntTypeno(int v) { entTypeno = v; }
    public int getTagTypeno() { return tagTypeno; } public void setTagTypeno(int v) { tagTypeno = v; }
    public String getTagStat() { return tagStat; } public void setTagStat(String v) { tagStat = v; }
    public int getTskTypeno() { return tskTypeno; } public void setTskTypeno(int v) { tskTypeno = v; }
    public long getTskRecno() { return tskRecno; } public void setTskRecno(long v) { tskRecno = v; }
}
