/*
 * A member row holding the text of a note on a task, joined to the task through tskRecno, with
 * caudRecno and maudRecno.
 */
package madison.mpi;

/** Note of a task. */
public class TskNote extends MemRow
{
    private static final long serialVersionUID = 1L;

    /**
     * Flagged nonDb in the field definition that SegDef builds, unlike the other fields of this
     * row.
     */
    @Fld(nonDb = true) private long entRecno;
    private long tskRecno;
    private String theNote;
    private long caudRecno;
    private long maudRecno;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public long getTskRecno() { return tskRecno; } public void setTskRecno(long v) { tskRecno = v; }
    public String getTheNote() { return theNote; } public void setTheNote(String v) { theNote = v; }
    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
}
