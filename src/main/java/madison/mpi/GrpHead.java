/*
 * Holds one user group row with two Y/N grant flags, compared case-insensitively. Write access
 * implies read-all access. Groups are equal when their grpRecno matches, so a set of groups keeps
 * one entry per number.
 */
package madison.mpi;

/** User group row; readAll/writeAll ("Y"/"N") grant read or write access to every segment. */
public class GrpHead extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int grpRecno;
    private String grpName;
    private String grpDesc;
    @Fld(size = 1) private String readAll;
    @Fld(size = 1) private String writeAll;

    public int getGrpRecno() { return grpRecno; } public void setGrpRecno(int v) { grpRecno = v; }
    public String getGrpName() { return grpName; } public void setGrpName(String v) { grpName = v; }
    public String getGrpDesc() { return grpDesc; } public void setGrpDesc(String v) { grpDesc = v; }
    public String getReadAll() { return readAll; } public void setReadAll(String v) { readAll = v; }
    public String getWriteAll() { return writeAll; } public void setWriteAll(String v) { writeAll = v; }

    /**
     * A null or "N" readAll still gives true when writeAll is "Y" or "y".
     */
    public boolean hasReadAllAccess() { return "Y".equalsIgnoreCase(readAll) || hasWriteAccess(); }
    public boolean hasWriteAccess() { return "Y".equalsIgnoreCase(writeAll); }

    /**
     * Only grpRecno counts, so two rows with different names but the same number are equal.
     * hashCode returns that number to keep the equals and hashCode contract.
     */
    @Override
    public boolean equals(Object o) { return o instanceof GrpHead && ((GrpHead) o).grpRecno == grpRecno; }

    @Override
    public int hashCode() { return grpRecno; }
}
