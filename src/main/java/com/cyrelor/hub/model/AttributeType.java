package com.cyrelor.hub.model;

import java.io.Serializable;

/**
 * model representation of an Attribute entity.
 */
public class AttributeType implements Serializable {

   public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
   /**
    * Identity is attributeNumber alone. attributeCode and memberType play no part in equals or
    * hashCode, so two instances differing only in code are equal.
    */
   private int attributeNumber;
   private String attributeCode;
   private MemberType memberType;
	
   /**
	 * Returns the hash code of this AttributeType. The hash code is calculated
	 * using the attributeNumber.
	 * 
	 */

	public int hashCode() {
		int hash = 17;

		// For attributeNumber 5 this is 31 * (17 + 5) = 682.
		hash = 31 * (hash + attributeNumber);

		return hash;
	}

	/**
	 * Returns true if obj is a AttributeType and has the same attribute number.
	 * 
	 */
	public boolean equals(Object obj) {

		boolean equals = false;
		// instanceof also accepts subclasses of AttributeType with the same number.
		if ((obj != null) && (obj instanceof AttributeType))
			equals = (this.attributeNumber == ((AttributeType) obj).attributeNumber);
		return equals;

	}

	/**
	 *         Method setAttributeCode.
	 * @param attributeCode
	 */
	public void setAttributeCode(String attributeCode) {
		this.attributeCode = attributeCode;
	}

	/**
	 *         Method getAttributeCode.
	 * @return  String
	 */
	public String getAttributeCode() {
		return attributeCode;
	}

	/**
	 *         Method setMemberType.
	 * @param memberType
	 */
	public void setMemberType(MemberType memberType) {
		this.memberType = memberType;
	}

	/**
	 *         Method getMemberType.
	 * @return  MemberType
	 */
	public MemberType getMemberType() {
		return memberType;
	}

	/**
	 *         Method setAttributeNumber.
	 * @param attributeNumber
	 */
	public void setAttributeNumber(int attributeNumber) {
		this.attributeNumber = attributeNumber;
	}

	/**
	 *         Method getAttributeNumber.
	 * @return  int
	 */
	public int getAttributeNumber() {
		return attributeNumber;
	}
}
