/*
 * Carries the filters of a task search or count. Each list field holds the accepted values of one
 * column and starts as a fresh empty list, so a getter returns null only after a setter stored
 * null. Getters hand out the live list, so adding through them changes these criteria. Alongside
 * the lists are int score bounds and a creation-time range whose dates start null.
 */
package madison.mpi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Criteria of a task search or count (travels in argsExt); empty lists do not restrict. */
public class TskCriteria implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each instance owns its own lists; a setter replaces the list rather than copying it, so the
     * caller's list is shared afterwards.
     */
    private List<Integer> entTypenos = new ArrayList<Integer>();
    private List<Integer> grpRecnos = new ArrayList<Integer>();
    private List<Integer> prevGrpRecnos = new ArrayList<Integer>();
    private List<Integer> prevOwnerRecnos = new ArrayList<Integer>();
    private List<Integer> srcRecnos = new ArrayList<Integer>();
    private List<Integer> tagTypenos = new ArrayList<Integer>();
    private List<Integer> tskStatnos = new ArrayList<Integer>();
    private List<Integer> tskTypenos = new ArrayList<Integer>();
    private List<Integer> usrRecnos = new ArrayList<Integer>();
    /**
     * As ints these bounds read 0 until set, and nothing here tells an unset bound from an
     * explicit 0.
     */
    private int maxScoreMin;
    private int maxScoreMax;
    /**
     * Null until set; the range is held as two independent Date values, with no check that begin
     * precedes end.
     */
    private Date recCtimeBegin;
    private Date recCtimeEnd;

    public List<Integer> getEntTypenos() { return entTypenos; } public void setEntTypenos(List<Integer> v) { entTypenos = v; }
    public List<Integer> getGrpRecnos() { return grpRecnos; } public void setGrpRecnos(List<Integer> v) { grpRecnos = v; }
    public List<Integer> getPrevGrpRecnos() { return prevGrpRecnos; } public void setPrevGrpRecnos(List<Integer> v) { prevGrpRecnos = v; }
    public List<Integer> getPrevOwnerRecnos() { return prevOwnerRecnos; } public void setPrevOwnerRecnos(List<Integer> v) { prevOwnerRecnos = v; }
    public List<Integer> getSrcRecnos() { return srcRecnos; } public void setSrcRecnos(List<Integer> v) { srcRecnos = v; }
    public List<Integer> getTagTypenos() { return tagTypenos; } public void setTagTypenos(List<Integer> v) { tagTypenos = v; }
    public List<Integer> getTskStatnos() { return tskStatnos; } public void setTskStatnos(List<Integer> v) { tskStatnos = v; }
    public List<Integer> getTskTypenos() { return tskTypenos; } public void setTskTypenos(List<Integer> v) { tskTypenos = v; }
    public List<Integer> getUsrRecnos() { return usrRecnos; } public void setUsrRecnos(List<Integer> v) { usrRecnos = v; }
    public int getMaxScoreMin() { return maxScoreMin; } public void setMaxScoreMin(int v) { maxScoreMin = v; }
    public int getMaxScoreMax() { return maxScoreMax; } public void setMaxScoreMax(int v) { maxScoreMax = v; }
    public Date getRecCtimeBegin() { return recCtimeBegin; } public void setRecCtimeBegin(Date v) { recCtimeBegin = v; }
    public Date getRecCtimeEnd() { return recCtimeEnd; } public void setRecCtimeEnd(Date v) { recCtimeEnd = v; }

    /**
     * Reflective printing walks up the class chain, so subclasses such as TskSearchCriteria also
     * show their own fields next to these; static fields such as serialVersionUID are left out.
     */
    @Override
    public String toString() { return org.apache.commons.lang.builder.ToStringBuilder.reflectionToString(this, org.apache.commons.lang.builder.ToStringStyle.SHORT_PREFIX_STYLE); }
}
