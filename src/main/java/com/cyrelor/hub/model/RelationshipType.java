package com.cyrelor.hub.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * model representation of an Relationship Type entity.
 */
public class RelationshipType implements Serializable {

	public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	/**
	 * Identity is relationshipNumber only. Flags, entity types and rules are ignored by equals and
	 * hashCode.
	 */
	private int relationshipNumber;
	private String relationshipType;
	private String relationshipName;
	private char isDirected; // Y=Directed N=Non directed
	private char isImplicit; // Y=Implicit N=Explicit
	private char multiplicity; // N=Non-symmetric S=symmetric O=ordered
	private char relationshipEngFlag;
	private char requiredLeft; // Y=left required N=left optional
	private char requiredRight; // Y=right required N=right optional
	private char requiredHierarchy; // Y for hierarchy required
	private EntityType entityTypeLeft; // Relationship left entity type
	private EntityType entityTypeRight; // Relationship right entity type
	private char enableTasks; // Y=Tasks are managed for this relationship type
	private List<RelationshipRule> rules;

	public RelationshipType() {
		// Rules start empty, so callers can iterate before setRules runs.
		rules = new ArrayList<RelationshipRule>(0);
	}

	/**
	 * Returns the hash code of this RelationshipType. The hash code is
	 * calculated using the relationshipNumber.
	 * 
	 */

	public int hashCode() {
		int hash = 17;
		// For relationshipNumber 4 this is 31 * (17 + 4) = 651.
		hash = 31 * (hash + relationshipNumber);
		return hash;
	}

	/**
	 * Returns true if obj is a RelationshipType and has the same relationship
	 * number.
	 * 
	 */
	public boolean equals(Object obj) {

		boolean equal = false;
		if ((obj != null) && (obj instanceof RelationshipType))
			equal = (relationshipNumber == ((RelationshipType) obj).relationshipNumber);
		return equal;

	}

	public int getRelationshipNumber() {
		return relationshipNumber;
	}

	public void setRelationshipNumber(int relationshipNumber) {
		this.relationshipNumber = relationshipNumber;
	}

	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public String getRelationshipName() {
		return relationshipName;
	}

	public void setRelationshipName(String relationshipName) {
		this.relationshipName = relationshipName;
	}

	/**
	 * Call this when you only need to know Y/N
	 * 
	 * @return true if the relationship type is implicit
	 */
	public boolean isImplicit() {
		return (('Y' == isImplicit) ? true : false);
	}

	public char getIsImplicit() {
		return isImplicit;
	}

	public void setIsImplicit(char isImplicit) {
		this.isImplicit = isImplicit;
	}

	public char getMultiplicity() {
		return multiplicity;
	}

	public void setMultiplicity(char multiplicity) {
		this.multiplicity = multiplicity;
	}

	public char getRelationshipEngFlag() {
		return relationshipEngFlag;
	}

	public void setRelationshipEngFlag(char relationshipEngFlag) {
		this.relationshipEngFlag = relationshipEngFlag;
	}

	public boolean isRequired(RelationshipSide side) {
		// Any side other than LEFT reads requiredRight. A null side throws NullPointerException.
		return (('Y' == (side.equals(RelationshipSide.LEFT) ? requiredLeft
				: requiredRight)) ? true : false);
	}

	public char getRequiredLeft() {
		return requiredLeft;
	}

	public void setRequiredLeft(char requiredLeft) {
		this.requiredLeft = requiredLeft;
	}

	public char getRequiredRight() {
		return requiredRight;
	}

	public void setRequiredRight(char requiredRight) {
		this.requiredRight = requiredRight;
	}

	/**
	 * Non directed relationship between entities of the same type
	 * 
	 * @return true if this is a peer type
	 */
	public Boolean getIsPeerType() {
		// Both entity types must be set or this throws NullPointerException. An unset isDirected
		// is not 'N', so the result is then false.
		return ((isDirected == 'N') && entityTypeLeft.getEntityTypeNumber() == entityTypeRight.getEntityTypeNumber());
	}
	
	/**
	 * Non directed, symmetric relationship between entities of the same type
	 * 
	 * @return true if this is a couple type
	 */
	public Boolean getIsCoupleType() {
		// This is getIsPeerType plus multiplicity 'S', so every couple type is also a peer type.
		return ((isDirected == 'N') && (entityTypeLeft.getEntityTypeNumber() == entityTypeRight.getEntityTypeNumber()) && multiplicity == 'S');
	}
	
	public Boolean getIsRequiredType() {
		// Ignores isDirected. The result is true only for hierarchy flag 'Y' with the same entity
		// type number on both sides, and both entity types must be non-null.
		return requiredHierarchy == 'Y' && (entityTypeLeft.getEntityTypeNumber() == entityTypeRight.getEntityTypeNumber());
	}
	
	public EntityType getEntityType(RelationshipSide side) {
		return side.equals(RelationshipSide.LEFT) ? entityTypeLeft : entityTypeRight;
	}
	
	public EntityType getEntityTypeLeft() {
		return entityTypeLeft;
	}

	public void setEntityTypeLeft(EntityType entityTypeLeft) {
		this.entityTypeLeft = entityTypeLeft;
	}

	public EntityType getEntityTypeRight() {
		return entityTypeRight;
	}

	public void setEntityTypeRight(EntityType entityTypeRight) {
		this.entityTypeRight = entityTypeRight;
	}

	public boolean tasksEnabled() {
		// Only uppercase 'Y' enables tasks.
		return (('Y' == enableTasks) ? true : false);
	}
	
	public char getEnableTasks() {
		return enableTasks;
	}

	public void setEnableTasks(char enableTasks) {
		this.enableTasks = enableTasks;
	}

	public List<RelationshipRule> getRules() {
		return rules;
	}

	public void setRules(List<RelationshipRule> rules) {
		this.rules = rules;
	}

	public void setRequiredHierarchy(char requiredHierarchy) {
		this.requiredHierarchy = requiredHierarchy;
	}

	public char getRequiredHierarchy() {
		return this.requiredHierarchy;
	}

	public void setIsDirected(char isDirected) {
		this.isDirected = isDirected;
	}

	public char getIsDirected() {
		return this.isDirected;
	}
	
}
