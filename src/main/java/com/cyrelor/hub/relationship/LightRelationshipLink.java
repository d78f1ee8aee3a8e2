/*
 * Holds one link between a left and a right entity, identified by their record numbers, together
 * with the rule sequence number that produced it. Equality and hashing use only the two entity
 * numbers, so links from different rules joining the same pair count as duplicates in hash-based
 * sets. The text form uses the sign of the rule number to choose its label.
 */
package com.cyrelor.hub.relationship;

public class LightRelationshipLink
{
	public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	/**
	 * Zero, left by the no-argument constructor, falls into toString's multiplicity-violation
	 * branch.
	 */
	private int m_ruleSeqno = 0;
	private long m_entRecnoLeft = 0;
	private long m_entRecnoRight = 0;
	
/**
 * LightRelationshipLink
 * Create an instance of LightRelationshipLink
 */
public LightRelationshipLink() 
{
	super();
}

/**
 * LightRelationshipLink
 * Create an instance of LightRelationshipLink
 */
public LightRelationshipLink(int ruleSeqno, long entRecnoLeft, long entRecnoRight) 
{
	super();
	m_ruleSeqno = ruleSeqno;
	m_entRecnoLeft = entRecnoLeft;
	m_entRecnoRight = entRecnoRight;
}

/**
 * getRuleSeqno
 * 
 * @return int
 */
public int getRuleSeqno() {
	return m_ruleSeqno;
}

/**
 * setRuleSeqno
 * 
 * @param ruleSeqno
 */
public void setRuleSeqno(int ruleSeqno) {
	m_ruleSeqno = ruleSeqno;
}

/**
 * getEntRecnoLeft
 * 
 * @return long
 */
public long getEntRecnoLeft() {
	return m_entRecnoLeft;
}

/**
 * getEntRecnoRight
 * 
 * @return long
 */
public long getEntRecnoRight() {
	return m_entRecnoRight;
}

/**
 * setEntRecnoLeft
 * 
 * @param entRecnoLeft
 */
public void setEntRecnoLeft(long entRecnoLeft) {
	m_entRecnoLeft = entRecnoLeft;
}

/**
 * setEntRecnoRight
 * 
 * @param entRecnoRight
 */
public void setEntRecnoRight(long entRecnoRight) {
	m_entRecnoRight = entRecnoRight;
}

@Override
public boolean equals(Object obj)
{
	if(obj instanceof LightRelationshipLink) {
		// Direction matters: left 3 and right 5 is not equal to left 5 and right 3.
		if(getEntRecnoLeft()==((LightRelationshipLink)obj).getEntRecnoLeft() &&
		   getEntRecnoRight()==((LightRelationshipLink)obj).getEntRecnoRight())
			return true;
		return false;
	}
	
	return false;
}

@Override
public int hashCode()
{
	// The sum is cut to an int. Swapped pairs such as (3,5) and (5,3) both hash to 8 while staying
	// unequal, which still agrees with equals.
	return (int)(getEntRecnoLeft()+getEntRecnoRight());
}

@Override
public String toString()
{
	// A non-positive rule number prints negated, so -4 shows as "ruleno=4" under the violation
	// label.
	if(getRuleSeqno()>0)
		return new StringBuilder("RelLink ruleno=").append(getRuleSeqno()).
			append(",entRecnoLeft=").
			append(getEntRecnoLeft()).
			append(",entRecnoRight=").
			append(getEntRecnoRight()).toString();
	else
		return new StringBuilder("Multiplicity Violation RelLink ruleno=").append(-getRuleSeqno()).
				append(",entRecnoLeft=").
				append(getEntRecnoLeft()).
				append(",entRecnoRight=").
				append(getEntRecnoRight()).toString();
}

}
