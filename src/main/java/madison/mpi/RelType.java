/*
 * Dictionary row of a relationship type: its number and name, the entity type numbers allowed on
 * its left and right sides, and single-character flags. The flags are stored as text, and four
 * boolean is* methods read their flags as true only for "Y" in either case.
 */
package madison.mpi;

/** Relationship type row; the is* flags are "Y"/"N". */
public class RelType extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int relTypeno;
    private String relType;
    /**
     * hasHistory, relUsrFlag and relEngFlag have only text getters here, with no boolean reading.
     */
    @Fld(size = 1) private String hasHistory;
    private int entTypenoLeft;
    private int entTypenoRight;
    @Fld(size = 1) private String relUsrFlag;
    @Fld(size = 1) private String relEngFlag;
    @Fld(size = 1) private String isDirected;
    @Fld(size = 1) private String isRequiredHierarchy;
    @Fld(size = 1) private String isRequiredLeft;
    @Fld(size = 1) private String isRequiredRight;

    public int getRelTypeno() { return relTypeno; } public void setRelTypeno(int v) { relTypeno = v; }
    public String getRelType() { return relType; } public void setRelType(String v) { relType = v; }
    public String getHasHistory() { return hasHistory; } public void setHasHistory(String v) { hasHistory = v; }
    public int getEntTypenoLeft() { return entTypenoLeft; } public void setEntTypenoLeft(int v) { entTypenoLeft = v; }
    public int getEntTypenoRight() { return entTypenoRight; } public void setEntTypenoRight(int v) { entTypenoRight = v; }
    public String getRelUsrFlag() { return relUsrFlag; } public void setRelUsrFlag(String v) { relUsrFlag = v; }
    public String getRelEngFlag() { return relEngFlag; } public void setRelEngFlag(String v) { relEngFlag = v; }
    /**
     * getIsDirected returns the stored text, while isDirected below returns its boolean reading;
     * the same pairing holds for the three isRequired* flags.
     */
    public String getIsDirected() { return isDirected; } public void setIsDirected(String v) { isDirected = v; }
    public String getIsRequiredHierarchy() { return isRequiredHierarchy; } public void setIsRequiredHierarchy(String v) { isRequiredHierarchy = v; }
    public String getIsRequiredLeft() { return isRequiredLeft; } public void setIsRequiredLeft(String v) { isRequiredLeft = v; }
    public String getIsRequiredRight() { return isRequiredRight; } public void setIsRequiredRight(String v) { isRequiredRight = v; }

    /**
     * Calling equalsIgnoreCase on the constant makes null, "N" and any other text read as false,
     * so an unset flag counts as off, while "y" counts as on.
     */
    public boolean isDirected() { return "Y".equalsIgnoreCase(isDirected); }
    public boolean isRequiredHierarchy() { return "Y".equalsIgnoreCase(isRequiredHierarchy); }
    public boolean isRequiredLeft() { return "Y".equalsIgnoreCase(isRequiredLeft); }
    public boolean isRequiredRight() { return "Y".equalsIgnoreCase(isRequiredRight); }
}
