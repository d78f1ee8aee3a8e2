package com.cyrelor.hub.task.orm.executor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import madison.mpi.TskCriteria;

/**
 * The internal form of query parameters for Task methods. This class holds the
 * parameters for the different task types in a single object.
 * 
 * @see madison.mpi.TskCriteria
 */
public class CommonTaskCriteria
{
	public static final String copyright = "Licensed Materials -- Property of Acme\n(c) Copyright Acme Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	 /**
	  * Selects which task family a criteria object is for. It is fixed at construction because
	  * there is no setter.
	  */
	 public enum TaskType
     {
     	MEMBER,
     	IDT,
     	ENTITY
     }
	
	/**
	 * Kept as a set, so a repeated type number is held only once. It is the only collection that
	 * both constructors always create.
	 */
	private Set<Integer> memTypenos;
	private TaskType taskType;

	private List<Integer> entTypenos;
	private List<Integer> grpRecnos;
	private List<Integer> prevGrpRecnos;
	private List<Integer> prevOwnerRecnos;
	/**
	 * Both score bounds stay 0 unless they are copied from a TskCriteria or set through a setter.
	 */
	private int maxScoreMax;
	private int maxScoreMin;
	private Date recCtimeBegin;
	private Date recCtimeEnd;

	private List<Integer> srcRecnos;
	private List<Integer> tagTypenos;
	private List<Integer> tskStatnos;
	private List<Integer> tskTypenos;
	private List<Integer> usrRecnos;

	/**
	 * Only memTypenos starts non-null here, as an empty set. Every list and both Dates stay null
	 * until a setter is called, so code reading a bare instance must handle null lists.
	 */
	public CommonTaskCriteria(final TaskType taskType)
	{
		super();
		this.taskType = taskType;
		memTypenos = new HashSet<Integer>();
	}

	/**
	 * Each list is copied into a new ArrayList, so later edits to the TskCriteria lists do not
	 * reach this object. If any of those getters returns null, the ArrayList copy throws
	 * NullPointerException. The two Dates are shared references, not copies. memTypenos is not
	 * taken from tskCriteria and stays an empty set.
	 */
	public CommonTaskCriteria(final TaskType taskType, final TskCriteria tskCriteria)
	{
		this(taskType);
		entTypenos = new ArrayList<Integer>(tskCriteria.getEntTypenos());
		grpRecnos = new ArrayList<Integer>(tskCriteria.getGrpRecnos());
		maxScoreMax = tskCriteria.getMaxScoreMax();
		maxScoreMin = tskCriteria.getMaxScoreMin();
		prevGrpRecnos = new ArrayList<Integer>(tskCriteria.getPrevGrpRecnos());
		prevOwnerRecnos = new ArrayList<Integer>(tskCriteria.getPrevOwnerRecnos());
		recCtimeBegin = tskCriteria.getRecCtimeBegin();
		recCtimeEnd = tskCriteria.getRecCtimeEnd();
	
		srcRecnos = new ArrayList<Integer>(tskCriteria.getSrcRecnos());
		tagTypenos = new ArrayList<Integer>(tskCriteria.getTagTypenos());
		tskStatnos = new ArrayList<Integer>(tskCriteria.getTskStatnos());
		tskTypenos = new ArrayList<Integer>(tskCriteria.getTskTypenos());
		usrRecnos = new ArrayList<Integer>(tskCriteria.getUsrRecnos());
	}

	/**
	 * @param memTypenos
	 *            the memTypenos to set
	 */
	public void setMemTypenos(final Set<Integer> memTypenos)
	{
		// Stores the caller's set itself, so later changes made by the caller show through here.
		// Null is accepted.
		this.memTypenos = memTypenos;
	}

	/**
	 * @return the memTypenos
	 */
	public Set<Integer> getMemTypenos()
	{
		return memTypenos;
	}

	/**
	 * @return the taskType
	 */
	public TaskType getTaskType()
	{
		return taskType;
	}

	/**
	 * @return the entTypenos
	 */
	public List<Integer> getEntTypenos()
	{
		// Returns the live list, not a copy. The same holds for every getter in this class, and
		// every list setter keeps the caller's list as given.
		return entTypenos;
	}

	/**
	 * @param entTypenos
	 *            the entTypenos to set
	 */
	public void setEntTypenos(final List<Integer> entTypenos)
	{
		this.entTypenos = entTypenos;
	}

	/**
	 * @return the grpRecnos
	 */
	public List<Integer> getGrpRecnos()
	{
		return grpRecnos;
	}

	/**
	 * @param grpRecnos
	 *            the grpRecnos to set
	 */
	public void setGrpRecnos(final List<Integer> grpRecnos)
	{
		this.grpRecnos = grpRecnos;
	}

	/**
	 * @return the prevGrpRecnos
	 */
	public List<Integer> getPrevGrpRecnos()
	{
		return prevGrpRecnos;
	}

	/**
	 * @param prevGrpRecnos
	 *            the prevGrpRecnos to set
	 */
	public void setPrevGrpRecnos(final List<Integer> prevGrpRecnos)
	{
		this.prevGrpRecnos = prevGrpRecnos;
	}

	/**
	 * @return the prevOwnerRecnos
	 */
	public List<Integer> getPrevOwnerRecnos()
	{
		return prevOwnerRecnos;
	}

	/**
	 * @param prevOwnerRecnos
	 *            the prevOwnerRecnos to set
	 */
	public void setPrevOwnerRecnos(final List<Integer> prevOwnerRecnos)
	{
		this.prevOwnerRecnos = prevOwnerRecnos;
	}

	/**
	 * @return the maxScoreMax
	 */
	public int getMaxScoreMax()
	{
		return maxScoreMax;
	}

	/**
	 * @param maxScoreMax
	 *            the maxScoreMax to set
	 */
	public void setMaxScoreMax(final int maxScoreMax)
	{
		this.maxScoreMax = maxScoreMax;
	}

	/**
	 * @return the maxScoreMin
	 */
	public int getMaxScoreMin()
	{
		return maxScoreMin;
	}

	/**
	 * @param maxScoreMin
	 *            the maxScoreMin to set
	 */
	public void setMaxScoreMin(final int maxScoreMin)
	{
		this.maxScoreMin = maxScoreMin;
	}

	/**
	 * @return the recCtimeBegin
	 */
	public Date getRecCtimeBegin()
	{
		return recCtimeBegin;
	}

	/**
	 * @param recCtimeBegin
	 *            the recCtimeBegin to set
	 */
	public void setRecCtimeBegin(final Date recCtimeBegin)
	{
		this.recCtimeBegin = recCtimeBegin;
	}

	/**
	 * @return the recCtimeEnd
	 */
	public Date getRecCtimeEnd()
	{
		return recCtimeEnd;
	}

	/**
	 * @param recCtimeEnd
	 *            the recCtimeEnd to set
	 */
	public void setRecCtimeEnd(final Date recCtimeEnd)
	{
		this.recCtimeEnd = recCtimeEnd;
	}

	/**
	 * @return the srcRecnos
	 */
	public List<Integer> getSrcRecnos()
	{
		return srcRecnos;
	}

	/**
	 * @param srcRecnos
	 *            the srcRecnos to set
	 */
	public void setSrcRecnos(final List<Integer> srcRecnos)
	{
		this.srcRecnos = srcRecnos;
	}

	/**
	 * @return the tagTypenos
	 */
	public List<Integer> getTagTypenos()
	{
		return tagTypenos;
	}

	/**
	 * @param tagTypenos
	 *            the tagTypenos to set
	 */
	public void setTagTypenos(final List<Integer> tagTypenos)
	{
		this.tagTypenos = tagTypenos;
	}

	/**
	 * @return the tskStatnos
	 */
	public List<Integer> getTskStatnos()
	{
		return tskStatnos;
	}

	/**
	 * @param tskStatnos
	 *            the tskStatnos to set
	 */
	public void setTskStatnos(final List<Integer> tskStatnos)
	{
		this.tskStatnos = tskStatnos;
	}

	/**
	 * @return the tskTypenos
	 */
	public List<Integer> getTskTypenos()
	{
		return tskTypenos;
	}

	/**
	 * @param tskTypenos
	 *            the tskTypenos to set
	 */
	public void setTskTypenos(final List<Integer> tskTypenos)
	{
		this.tskTypenos = tskTypenos;
	}

	/**
	 * @return the usrRecnos
	 */
	public List<Integer> getUsrRecnos()
	{
		return usrRecnos;
	}

	/**
	 * @param usrRecnos
	 *            the usrRecnos to set
	 */
	public void setUsrRecnos(final List<Integer> usrRecnos)
	{
		this.usrRecnos = usrRecnos;
	}

}
