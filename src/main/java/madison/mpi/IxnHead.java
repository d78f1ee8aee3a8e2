/*
 * Holds one interaction row. Its record number, code and audit level are table columns; all the
 * other fields are run statistics marked nonDb, so they travel with the row but are not stored.
 * The statistics come in tot/min/max/avg groups for ticks, sent sizes and received sizes, plus
 * three bucket fields. All of them are int except totBktCands, which is a long.
 */
package madison.mpi;

/** Interaction row, with its audit level and (not stored) run statistics. */
public class IxnHead extends DicRow
{
    private static final long serialVersionUID = 1L;

    private int ixnRecno;
    private String ixnCode;
    private int audLevel;
    @Fld(nonDb = true) private int totExecs;
    @Fld(nonDb = true) private int totGood;
    /**
     * No field here is derived from another: each avg value is set on its own and is not computed
     * from a total and a count in this class.
     */
    @Fld(nonDb = true) private int totTicks;
    @Fld(nonDb = true) private int minTicks;
    @Fld(nonDb = true) private int maxTicks;
    @Fld(nonDb = true) private int avgTicks;
    @Fld(nonDb = true) private int totSndSize;
    @Fld(nonDb = true) private int minSndSize;
    @Fld(nonDb = true) private int maxSndSize;
    @Fld(nonDb = true) private int avgSndSize;
    @Fld(nonDb = true) private int totRcvSize;
    @Fld(nonDb = true) private int minRcvSize;
    @Fld(nonDb = true) private int maxRcvSize;
    @Fld(nonDb = true) private int avgRcvSize;
    @Fld(nonDb = true) private int totBktSrchs;
    /**
     * totBktCands alone is a long, so the candidate total can pass int's limit of 2,147,483,647.
     * maxBktCands and avgBktCands stay int.
     */
    @Fld(nonDb = true) private long totBktCands;
    @Fld(nonDb = true) private int maxBktCands;
    @Fld(nonDb = true) private int avgBktCands;

    public int getIxnRecno() { return ixnRecno; } public void setIxnRecno(int v) { ixnRecno = v; }
    public String getIxnCode() { return ixnCode; } public void setIxnCode(String v) { ixnCode = v; }
    public int getAudLevel() { return audLevel; } public void setAudLevel(int v) { audLevel = v; }
    public int getTotExecs() { return totExecs; } public void setTotExecs(int v) { totExecs = v; }
    public int getTotGood() { return totGood; } public void setTotGood(int v) { totGood = v; }
    public int getTotTicks() { return totTicks; } public void setTotTicks(int v) { totTicks = v; }
    public int getMinTicks() { return minTicks; } public void setMinTicks(int v) { minTicks = v; }
    public int getMaxTicks() { return maxTicks; } public void setMaxTicks(int v) { maxTicks = v; }
    public int getAvgTicks() { return avgTicks; } public void setAvgTicks(int v) { avgTicks = v; }
    public int getTotSndSize() { return totSndSize; } public void setTotSndSize(int v) { totSndSize = v; }
    public int getMinSndSize() { return minSndSize; } public void setMinSndSize(int v) { minSndSize = v; }
    public int getMaxSndSize() { return maxSndSize; } public void setMaxSndSize(int v) { maxSndSize = v; }
    public int getAvgSndSize() { return avgSndSize; } public void setAvgSndSize(int v) { avgSndSize = v; }
    public int getTotRcvSize() { return totRcvSize; } public void setTotRcvSize(int v) { totRcvSize = v; }
    public int getMinRcvSize() { return minRcvSize; } public void setMinRcvSize(int v) { minRcvSize = v; }
    public int getMaxRcvSize() { return maxRcvSize; } public void setMaxRcvSize(int v) { maxRcvSize = v; }
    public int getAvgRcvSize() { return avgRcvSize; } public void setAvgRcvSize(int v) { avgRcvSize = v; }
    public int getTotBktSrchs() { return totBktSrchs; } public void setTotBktSrchs(int v) { totBktSrchs = v; }
    public long getTotBktCands() { return totBktCands; } public void setTotBktCands(long v) { totBktCands = v; }
    public int getMaxBktCands() { return maxBktCands; } public void setMaxBktCands(int v) { maxBktCands = v; }
    public int getAvgBktCands() { return avgBktCands; } public void setAvgBktCands(int v) { avgBktCands = v; }

    /**
     * Leaves every number at zero and ixnCode null until the setters run.
     */
    public IxnHead() {}
    /**
     * Sets only the record number; ixnCode stays null and audLevel stays zero.
     */
    public IxnHead(int ixnRecno) { setIxnRecno(ixnRecno); }
}
