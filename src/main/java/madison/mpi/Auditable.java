package madison.mpi;

import java.util.Date;

/** A row carrying the recnos of its creating and last modifying audit rows and its times. */
public interface Auditable
{
    long getCaudRecno();
    void setCaudRecno(long caudRecno);
    long getMaudRecno();
    void setMaudRecno(long maudRecno);
    Date getRecCtime();
    void setRecCtime(Date recCtime);
    Date getRecMtime();
    void setRecMtime(Date recMtime);
    Date getSrcFtime();
    void setSrcFtime(Date srcFtime);
    Date getSrcLtime();
    void setSrcLtime(Date srcLtime);
}
