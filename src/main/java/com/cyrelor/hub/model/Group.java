package com.cyrelor.hub.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Group of permissions 
 */
public class Group implements Serializable {

   public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
   /**
    * Identity is groupRecordNumber only. The name and the permission list are ignored by equals
    * and hashCode.
    */
   private int groupRecordNumber;
   private String groupName;
   private List<AttributePermission> attributePermissions;
   
   public Group() {
      // Starts empty, so getAttributePermission can loop before any setter runs.
      attributePermissions = new ArrayList<AttributePermission>(0);
   }

   
   /**
	 * Returns the hash code of this Group. The hash code is calculated
	 * using the groupRecordNumber.
	 * 
	 */
	public int hashCode() {
		int hash = 17;
		hash = 31 * (hash + groupRecordNumber);
		return hash;
	}

	/**
	 * Returns true if obj is a Group and has the same groupRecordNumber.
	 * 
	 */
	public boolean equals(Object obj) {
		boolean equals = false;
		if ((obj != null) && (obj instanceof Group))
			equals = (groupRecordNumber == ((Group) obj).groupRecordNumber);
		return equals;
	}
	
	/**
	 * Get the AttributePermission object that matches the AttributeID
	 * @param attributeId
	 * @return match or null if none found
	 */
	public AttributePermission getAttributePermission(AttributeID attributeId) {
		// This is a linear scan returning the first permission whose id equals attributeId on all
		// three record numbers. A null id returns null without scanning.
		AttributePermission attributePermission = null;
		if( attributeId != null ) {
			for( AttributePermission ap : attributePermissions ) {
				if( attributeId.equals(ap.getAttributeId()) ) {
					attributePermission = ap;
					break;
				}
			}
		}
		return attributePermission;
	}
    
	
	/**
	 *         Method getGroupRecordNumber.
	 * @return  int
	 */
	public int getGroupRecordNumber() {
		return groupRecordNumber;
	}

	/**
	 *         Method setGroupRecordNumber.
	 * @param groupRecordNumber
	 */
	public void setGroupRecordNumber(int groupRecordNumber) {
		this.groupRecordNumber = groupRecordNumber;
	}

	/**
	 *         Method getGroupName.
	 * @return  String
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 *         Method setGroupName.
	 * @param groupName
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 *         Method getAttributePermissions.
	 * @return  List
	 */
	public List<AttributePermission> getAttributePermissions() {
		return attributePermissions;
	}

	/**
	 *         Method setAttributePermissions.
	 * @param attributePermissions
	 */
	public void setAttributePermissions(List<AttributePermission> attributePermissions) {
		// The list is stored as given. If it is null, getAttributePermission throws for any
		// non-null id.
		this.attributePermissions = attributePermissions;
	}
}
