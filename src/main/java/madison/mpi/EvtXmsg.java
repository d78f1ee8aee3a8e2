/*
 * Records one event message produced for an entity: the source, user, event type and destination
 * it went to, its work code and a checksum, with audit numbers and times. Unlike EntLink and
 * EntXeia, no field here is marked nonDb, so the creation and modification times are table columns
 * too.
 */
package madison.mpi;

import java.util.Date;

/** Event message sent for an entity, with its checksum. */
public class EvtXmsg extends MemRow
{
    private static final long serialVersionUID = 1L;

    private long entRecno;
    private int srcRecno;
    private int usrRecno;
    private int evtTypeno;
    private int evtDestno;
    /**
     * The checksum is held as a 64-bit number; this class never computes it.
     */
    private long checksum;
    private String wrkCode;
    private long caudRecno;
    private long maudRecno;
    private Date recCtime;
    private Date recMtime;

    public long getEntRecno() { return entRecno; } public void setEntRecno(long v) { entRecno = v; }
    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
    public int getUsrRecno() { return usrRecno; } public void setUsrRecno(int v) { usrRecno = v; }
    public int getEvtTypeno() { return evtTypeno; } public void setEvtTypeno(int v) { evtTypeno = v; }
    public int getEvtDestno() { return evtDestno; } public void setEvtDestno(int v) { evtDestno = v; }
    public long getChecksum() { return checksum; } public void setChecksum(long v) { checksum = v; }
    public String getWrkCode() { return wrkCode; } public void setWrkCode(String v) { wrkCode = v; }
    public long getCaudRecno() { return caudRecno; } public void setCaudRecno(long v) { caudRecno = v; }
    public long getMaudRecno() { return maudRecno; } public void setMaudRecno(long v) { maudRecno = v; }
    public Date getRecCtime() { return recCtime; } public void setRecCtime(Date v) { recCtime = v; }
    public Date getRecMtime() { return recMtime; } public void setRecMtime(Date v) { recMtime = v; }
}
