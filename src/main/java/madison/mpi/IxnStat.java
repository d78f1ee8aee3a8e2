/*
 * Holds one hour's statistics for one interaction as plain fields: counts of executions and of
 * good ones, then total, minimum, maximum and average of ticks, sent size, received size and
 * bucket candidates, plus a count of bucket searches. It is a DicRow, so it travels in a
 * DicRowList like the one IxnNetGetInfo's execute passes on. Nothing here computes or checks a
 * value; each getter and setter only reads or writes its own field.
 */
package madison.mpi;

/** Interaction statistics of one hour. */
public class IxnStat extends DicRow
{
    private static final long serialVersionUID = 1L;

    /**
     * Interaction number of the row, matching the int code of an IxnType, whose toInt gives the
     * interaction's ixnRecno in the dictionary.
     */
    private int ixnRecno;
    /**
     * Hour the counters cover, so one interaction has one row per hour index.
     */
    private int idxHour;
    private int totExecs;
    private int totGood;
    private int totTicks;
    private int minTicks;
    private int maxTicks;
    private int avgTicks;
    private int totSndSize;
    private int minSndSize;
    private int maxSndSize;
    private int avgSndSize;
    private int totRcvSize;
    private int minRcvSize;
    private int maxRcvSize;
    private int avgRcvSize;
    private int totBktSrchs;
    /**
     * The only long counter, so a total of bucket candidates beyond the int range still fits,
     * while its maximum and average stay int.
     */
    private long totBktCands;
    private int maxBktCands;
    private int avgBktCands;

    public int getIxnRecno() { return ixnRecno; } public void setIxnRecno(int v) { ixnRecno = v; }
    public int getIdxHour() { return idxHour; } public void setIdxHour(int v) { idxHour = v; }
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
}
