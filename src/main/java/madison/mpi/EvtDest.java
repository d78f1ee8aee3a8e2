/*
 * Holds one dictionary row naming an event destination by number and name, with a publisher name
 * and an argument string. EvtList and EvtXmsg rows refer to it through evtDestno.
 */
package madison.mpi;

/** Event destination row. */
public class EvtDest extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int evtDestno;
    private String evtDestName;
    private String pubName;
    private String pubArgs;

    public int getEvtDestno() { return evtDestno; } public void setEvtDestno(int v) { evtDestno = v; }
    public String getEvtDestName() { return evtDestName; } public void setEvtDestName(String v) { evtDestName = v; }
    public String getPubName() { return pubName; } public void setPubName(String v) { pubName = v; }
    public String getPubArgs() { return pubArgs; } public void setPubArgs(String v) { pubArgs = v; }
}
