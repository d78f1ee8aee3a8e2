/*
 * Declares the interaction state that a service handler and interaction logic share: context,
 * interaction type, user login, audit mode, plain and extended arguments, filters by entity type,
 * view, segment code and record status, and the input and output row lists. Only some values have
 * setters, mostly outputs.
 */
package madison.handler;

import madison.mpi.AudMode;
import madison.mpi.Context;
import madison.mpi.DicRowList;
import madison.mpi.IxnType;
import madison.mpi.MemRowList;

/** The interaction state a service handler or an interaction logic works on. */
public interface IService
{
    Context getContext();

    IxnType getIxnType();
    void setIxnType(IxnType ixnType);

    String getUsrLogin();

    AudMode getAudMode();
    void setAudMode(AudMode audMode);

    String getSmtCode();
    void setSmtCode(String smtCode);

    String getArgs();
    Object getArgsExt();
    Object getResultArgsExt();
    void setResultArgsExt(Object resultArgsExt);

    String getEntType();
    String getViewName();
    void setCvwName(String cvwName);
    String getSegCodeFilter();
    String getRecStatFilter();

    DicRowList getInpDicRowList();
    void setOutDicRowList(DicRowList outDicRowList);
    MemRowList getOutMemRowList();
    void setOutMemRowList(MemRowList outMemRowList);
}
