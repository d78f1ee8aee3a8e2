/*
 * Holds one dictionary row that ties an entity type number and name to a member type. The member
 * type is kept both by its number and by its name.
 */
package madison.mpi;

/** Entity type row. */
public class EntType extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int entTypeno;
    private String entType;
    private int memTypeno;
    private String memType;

    public int getEntTypeno() { return entTypeno; } public void setEntTypeno(int v) { entTypeno = v; }
    public String getEntType() { return entType; } public void setEntType(String v) { entType = v; }
    public int getMemTypeno() { return memTypeno; } public void setMemTypeno(int v) { memTypeno = v; }
    public String getMemType() { return memType; } public void setMemType(String v) { memType = v; }
}
