/*
 * Holds one audit head row: its audit recno and sequence number, the recnos of the user and the
 * interaction, the time the audit row was created, and the event's time, type number, initiator
 * and location. Of these fields only ixnCode is marked Fld(nonDb = true).
 */
package madison.mpi;

import java.util.Date;

/** Audit head row: one per audited interaction. */
public class AudHead extends Row
{
    private static final long serialVersionUID = 1L;

    /**
     * long, while the user and interaction recnos below are int.
     */
    private long audRecno;
    private int audSeqno;
    private int usrRecno;
    private int ixnRecno;
    /**
     * The only field of this row marked nonDb; it carries the interaction code alongside the
     * numeric ixnRecno.
     */
    @Fld(nonDb = true) private String ixnCode;
    private Date audCtime;
    private Date evtCtime;
    private int evtTypeno;
    private String evtInitiator;
    private String evtLocation;

    public long getAudRecno() { return audRecno; } public void setAudRecno(long v) { audRecno = v; }
    public int getAudSeqno() { return audSeqno; } public void setAudSeqno(int v) { audSeqno = v; }
    public int getUsrRecno() { return usrRecno; } public void setUsrRecno(int v) { usrRecno = v; }
    public int getIxnRecno() { return ixnRecno; } public void setIxnRecno(int v) { ixnRecno = v; }
    public String getIxnCode() { return ixnCode; } public void setIxnCode(String v) { ixnCode = v; }
    public Date getAudCtime() { return audCtime; } public void setAudCtime(Date v) { audCtime = v; }
    public Date getEvtCtime() { return evtCtime; } public void setEvtCtime(Date v) { evtCtime = v; }
    public int getEvtTypeno() { return evtTypeno; } public void setEvtTypeno(int v) { evtTypeno = v; }
    public String getEvtInitiator() { return evtInitiator; } public void setEvtInitiator(String v) { evtInitiator = v; }
    public String getEvtLocation() { return evtLocation; } public void setEvtLocation(String v) { evtLocation = v; }
}
