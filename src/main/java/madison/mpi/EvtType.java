/*
 * Holds one dictionary row naming an event type by number, code and label. EvtList and EvtXmsg
 * rows refer to it by evtTypeno.
 */
package madison.mpi;

/** Event type row. */
public class EvtType extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int evtTypeno;
    private String evtType;
    private String evtTypeLabel;

    public int getEvtTypeno() { return evtTypeno; } public void setEvtTypeno(int v) { evtTypeno = v; }
    public String getEvtType() { return evtType; } public void setEvtType(String v) { evtType = v; }
    public String getEvtTypeLabel() { return evtTypeLabel; } public void setEvtTypeLabel(String v) { evtTypeLabel = v; }
}
