/*
 * A dictionary row for a user with recno, login, password, an external flag and the last login
 * time. One constructor sets only the recno and another only login and password, leaving the other
 * fields null.
 */
package madison.mpi;

import java.util.Date;

/** User row. */
public class UsrHead extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int usrRecno;
    private String usrLogin;
    /**
     * SegDefBean.toString prints "****" for any non-null field whose name ends in "pass" in any
     * case, so this value never appears in row dumps.
     */
    private String usrPass;
    /**
     * One character wide through its Fld size.
     */
    @Fld(size = 1) private String isExternal;
    private Date lastLogin;

    public int getUsrRecno() { return usrRecno; } public void setUsrRecno(int v) { usrRecno = v; }
    public String getUsrLogin() { return usrLogin; } public void setUsrLogin(String v) { usrLogin = v; }
    public String getUsrPass() { return usrPass; } public void setUsrPass(String v) { usrPass = v; }
    public String getIsExternal() { return isExternal; } public void setIsExternal(String v) { isExternal = v; }
    public Date getLastLogin() { return lastLogin; } public void setLastLogin(Date v) { lastLogin = v; }

    public UsrHead() {}
    public UsrHead(int usrRecno) { setUsrRecno(usrRecno); }
    public UsrHead(String usrLogin, String usrPass) { setUsrLogin(usrLogin); setUsrPass(usrPass); }
}
