package com.cyrelor.hub.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Identity is entityTypeNumber only. The name and both relationship sets are ignored by equals and
 * hashCode.
 */
public class EntityType implements Serializable {

   public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
   private int entityTypeNumber;
   private String entityType;
   private Set<RelationshipType> relationshipLeft; //relationship type related by left entity type id
   private Set<RelationshipType> relationshipRight; //relationship type related by right entity type id

   public EntityType() {
	   // Both sets start empty rather than null, so callers can iterate them before any setter
	   // runs.
	   relationshipLeft = new HashSet<RelationshipType>(0);
	   relationshipRight = new HashSet<RelationshipType>(0);
   }
   
   	/**
	 * Returns the hash code of this EntityType. The hash code is calculated
	 * using the entityTypeNumber.
	 * 
	 */

	public int hashCode() {
		int hash = 17;

		// For entityTypeNumber 3 this is 31 * (17 + 3) = 620.
		hash = 31 * (hash + entityTypeNumber);

		return hash;
	}

	/**
	 * Returns true if obj is a EntityType and has the same entity type number.
	 * 
	 */
	public boolean equals(Object obj) {

		boolean equals = false;
		if ((obj != null) && (obj instanceof EntityType))
			equals = (this.entityTypeNumber == ((EntityType) obj).entityTypeNumber);
		return equals;

	}

	/**
	 * Unique identifier for EntityType record
	 * @return entityTypeNumber
	 */
	public int getEntityTypeNumber() {
		return entityTypeNumber;
	}
	public void setEntityTypeNumber(int entityTypeNumber) {
		this.entityTypeNumber = entityTypeNumber;
	}
	/**
	 *         Method getEntityType.
	 * @return  String
	 */
	public String getEntityType() {
		return entityType;
	}

	/**
	 *         Method setEntityType.
	 * @param entityType
	 */
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	
	/**
	 *         Method setRelationshipLeft.
	 * @param relationshipLeft set of relationships related to this object on the left side
	 */
	public void setRelationshipLeft(Set<RelationshipType> relationshipLeft) {
		// The given set is stored as is, and the getter returns that same set. Later changes made
		// through either reference show through this object.
		this.relationshipLeft = relationshipLeft;
	}

	/**
	 *         Method getRelationshipLeft.
	 * @return  Set of Relationship Type
	 */
	public Set<RelationshipType> getRelationshipLeft() {
		return relationshipLeft;
	}

	/**
	 *         Method setRelationshipRight.
	 * @param relationshipRight set of relationships related to this object on the right side
	 */
	public void setRelationshipRight(Set<RelationshipType> relationshipRight) {
		this.relationshipRight = relationshipRight;
	}

	/**
	 *         Method getRelationshipRight
	 * @return  Set of Relationship Type
	 */
	public Set<RelationshipType> getRelationshipRight() {
		return relationshipRight;
	}
}
