/*
 * A dictionary row giving one source's priority for one entity type, identified by the pair
 * srcRecno and entTypeno.
 */
package madison.mpi;

/** Source priority for an entity type. */
public class SrcXent extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int srcRecno;
    private int entTypeno;
    private int srcPrior;

    public int getSrcRecno() { return srcRecno; } public void setSrcRecno(int v) { srcRecno = v; }
    public int getEntTypeno() { return entTypeno; } public void setEntTypeno(int v) { entTypeno = v; }
    public int getSrcPrior() { return srcPrior; } public void setSrcPrior(int v) { srcPrior = v; }
}
