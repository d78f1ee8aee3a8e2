package com.cyrelor.hub.model;

import java.io.Serializable;

/**
 * model representation of an Relationship Rule entity.
 */
public class RelationshipRule implements Serializable {

	public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	/**
	 * Each side holds a source, an attribute, a field name and a Y/N reference flag, and the
	 * side-taking accessors pick one by RelationshipSide. There is no equals or hashCode, so
	 * instances compare by identity.
	 */
	private Source sourceLeft;
	private AttributeType attributeLeft;
	private String fieldLeft;
	private char isRefLeft;
	private Source sourceRight;
	private AttributeType attributeRight;
	private String fieldRight;
	private char isRefRight;

	/**
	 * Returns the Source that matches the relationshipSide 
	 * @param side RelationshipSide.LEFT or RelationshipSide.RIGHT
	 * @return source of that side
	 */
	public Source getSource(RelationshipSide side) {
		// Any side other than LEFT yields the right-hand value. A null side throws
		// NullPointerException, as in getAttribute, getField and isRef.
		return side.equals(RelationshipSide.LEFT) ? sourceLeft : sourceRight;
	}
	
	/**
	 *         Method getSourceLeft.
	 * @return  Source
	 */
	public Source getSourceLeft() {
		return sourceLeft;
	}

	/**
	 *         Method setSourceLeft.
	 * @param sourceLeft
	 */
	public void setSourceLeft(Source sourceLeft) {
		this.sourceLeft = sourceLeft;
	}

	public AttributeType getAttribute(RelationshipSide side) {
		return side.equals(RelationshipSide.LEFT) ? attributeLeft : attributeRight;
	}

	/**
	 *         Method getAttributeLeft.
	 * @return  AttributeType
	 */
	public AttributeType getAttributeLeft() {
		return attributeLeft;
	}

	/**
	 *         Method setAttributeLeft.
	 * @param attributeLeft
	 */
	public void setAttributeLeft(AttributeType attributeLeft) {
		this.attributeLeft = attributeLeft;
	}

	/**
	 * 		Get the field name of the given side
	 * @param side
	 * @return field name
	 */
	public String getField(RelationshipSide side) {
		return side.equals(RelationshipSide.LEFT) ? fieldLeft : fieldRight;
	}
	
	/**
	 *         Method getFieldLeft.
	 * @return  String
	 */
	public String getFieldLeft() {
		return fieldLeft;
	}

	/**
	 *         Method setFieldLeft.
	 * @param fieldLeft
	 */
	public void setFieldLeft(String fieldLeft) {
		this.fieldLeft = fieldLeft;
	}
	
	public boolean isRef(RelationshipSide side) {
		return (('Y' == (side.equals(RelationshipSide.LEFT) ? isRefLeft : isRefRight)) ? true : false);
	}

	/**
	 *         Method getIsRefLeft.
	 * @return  char
	 */
	public char getIsRefLeft() {
		return isRefLeft;
	}

	/**
	 *         Method setIsRefLeft.
	 * @param isRefLeft
	 */
	public void setIsRefLeft(char isRefLeft) {
		this.isRefLeft = isRefLeft;
	}

	/**
	 *         Method getSourceRight.
	 * @return  Source
	 */
	public Source getSourceRight() {
		return sourceRight;
	}

	/**
	 *         Method setSourceRight.
	 * @param sourceRight
	 */
	public void setSourceRight(Source sourceRight) {
		this.sourceRight = sourceRight;
	}

	/**
	 *         Method getAttributeRight.
	 * @return  AttributeType
	 */
	public AttributeType getAttributeRight() {
		return attributeRight;
	}

	/**
	 *         Method setAttributeRight.
	 * @param attributeRight
	 */
	public void setAttributeRight(AttributeType attributeRight) {
		this.attributeRight = attributeRight;
	}

	/**
	 *         Method getFieldRight.
	 * @return  String
	 */
	public String getFieldRight() {
		return fieldRight;
	}

	/**
	 *         Method setFieldRight.
	 * @param fieldRight
	 */
	public void setFieldRight(String fieldRight) {
		this.fieldRight = fieldRight;
	}

	/**
	 *         Method getIsRefRight.
	 * @return  char
	 */
	public char getIsRefRight() {
		return isRefRight;
	}

	/**
	 *         Method setIsRefRight.
	 * @param isRefRight
	 */
	public void setIsRefRight(char isRefRight) {
		this.isRefRight = isRefRight;
	}

	public Boolean getIsSameAttributeRule() {
		// Both sources, both attributes and fieldLeft must be non-null. The result is true only
		// when both sides share the source number, attribute number and field name.
		return ((sourceLeft.getSourceNumber() == sourceRight.getSourceNumber()) &&
				(attributeLeft.getAttributeNumber() == attributeRight.getAttributeNumber()) &&
				(fieldLeft.equals(fieldRight)));
	}
	
	public String toString() {
		// Attributes may be null and print as empty text, but both sources must be set or this
		// throws. Example output: "A:x:f1 B:y:f2".
		String attrLeft = attributeLeft == null? "" : attributeLeft.getAttributeCode();
		String attrRight = attributeRight == null? "" : attributeRight.getAttributeCode();
		return sourceLeft.getSourceCode() + ":" + attrLeft + ":" + fieldLeft +
				" " + sourceRight.getSourceCode() + ":" + attrRight + ":" + fieldRight;
	}
}
