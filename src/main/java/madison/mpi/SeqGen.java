package madison.mpi;

/** Sequence row: the next number of a named sequence. */
public class SeqGen extends DicRow
{
    private static final long serialVersionUID = 1L;

    private String seqName;
    private long seqNum;

    public String getSeqName() { return seqName; } public void setSeqName(String v) { seqName = v; }
    public long getSeqNum() { return seqNum; } public void setSeqNum(long v) { seqNum = v; }
}
