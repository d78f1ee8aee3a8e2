/*
 * Composite key of three record numbers (segment, source and attribute) whose equals and hashCode
 * compare all three, so two separately built instances with the same numbers match, as Group's
 * permission lookup relies on.
 */
package com.cyrelor.hub.model;

/**
 * An AttributeID is a composite id of:
 * <ul>
 * <li>segmentRecordNumber
 * <li>attributeRecordNumber
 * <li>sourceRecordNumber
 * </ul>
 */
public class AttributeID {

   public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

   /**
    * All three default to 0 until a setter runs; changing any of them while the object is a key in
    * a hash-based collection changes its hash code.
    */
   protected int              m_segmentRecordNumber;
   protected int              m_sourceRecordNumber;
   protected int              m_attributeRecordNumber;

	/**
	 *         Method getAttributeRecordNumber.
	 * @return  int
	 */
	public int getAttributeRecordNumber() {
		return m_attributeRecordNumber;
	}

	/**
	 *         Method setAttributeRecordNumber.
	 * @param attributeRecordNumber
	 */
	public void setAttributeRecordNumber(int attributeRecordNumber) {
		this.m_attributeRecordNumber = attributeRecordNumber;
	}

	/**
	 *         Method getSegmentRecordNumber.
	 * @return  int
	 */
	public int getSegmentRecordNumber() {
		return m_segmentRecordNumber;
	}

	/**
	 *         Method setSegmentRecordNumber.
	 * @param segmentRecordNumber
	 */
	public void setSegmentRecordNumber(int segmentRecordNumber) {
		this.m_segmentRecordNumber = segmentRecordNumber;
	}

	/**
	 *         Method getSourceRecordNumber.
	 * @return  int
	 */
	public int getSourceRecordNumber() {
		return m_sourceRecordNumber;
	}

	/**
	 *         Method setSourceRecordNumber.
	 * @param sourceRecordNumber
	 */
	public void setSourceRecordNumber(int sourceRecordNumber) {
		this.m_sourceRecordNumber = sourceRecordNumber;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
            return true;
        // Exact class comparison rather than instanceof, so a subclass instance is never equal to
        // a plain AttributeID even with the same numbers.
        if ((obj == null) || (getClass() != obj.getClass())) 
            return false;
        AttributeID attributeID = (AttributeID) obj;
        if (m_attributeRecordNumber != attributeID.m_attributeRecordNumber)
            return false;
        if (m_segmentRecordNumber != attributeID.m_segmentRecordNumber)
            return false;
        if (m_sourceRecordNumber != attributeID.m_sourceRecordNumber)
            return false;
        return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Folds the fields in the order segment, source, attribute: for 1, 2, 3 the result is
		// 31*1+2=33, then 31*33+3=1026; int overflow simply wraps.
		int result = m_segmentRecordNumber;
		result = 31 * result + m_sourceRecordNumber;
		result = 31 * result + m_attributeRecordNumber;
		return result;
	}

}
