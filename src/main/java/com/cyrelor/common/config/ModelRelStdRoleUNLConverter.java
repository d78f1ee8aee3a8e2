package com.cyrelor.common.config;

import com.cyrelor.hub.relationship.common.RelationshipCommon;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a single STDROLEREC ExportedMemberType to standard role definition and attribute segments.
 */
public class ModelRelStdRoleUNLConverter extends ModelRelRoleUNLConverter implements RelationshipCommon {
	public static final String copyright = "Licensed Materials -- Property of Northwind Labs\n(c) Copyright Northwind Labs 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.";

	/**
	 * Name of the segment.
	 */
	public static final String DVDXSTD_SEGMENT = "dvdxstd";

	/**
	 * Name of the attribute code field.
	 */
	public static final String ATTR_CODE_FIELD = "attrcode";

	/**
	 * Name of stdrole1.
	 */
	public static final String STD_ROLE1_FIELD = "stdrole1";

	/**
	 * Name of fldargs.
	 */
	public static final String FLD_ARGS_FIELD = "fldargs";

	/**
	 * XPath expression used to select the attribute code for the attribute being processed.
	 */
	public static final String ATTR_CODE_XPATH = "/engine-core-config/members/*/attributes/segattr[@attrrecno=$recno]/@attrcode";


	/* (non-Javadoc)
	 * @see com.cyrelor.common.config.ModelUNLConverter#getSegmentName(org.w3c.dom.Element)
	 */
	protected String getSegmentName(Element tag) {
		// Every row of this converter goes to the dvdxstd segment.
		return DVDXSTD_SEGMENT;
	}

	/**
	 * For attrcode, fldargs, and stdrole1 fields, return the appropriate values. For other fields, calculate normally.
	 */
	protected String getFieldValue(Element row, String fieldName) {
		if (STD_ROLE1_FIELD.equals(fieldName)) {
			// This is 10000 plus the count of attributes recorded so far, which matches dvdseqno
			// for the same row: the first attribute gives 10001.
			return String.valueOf(10000 + getFields().size());
		}
		if (ATTR_CODE_FIELD.equals(fieldName)) {
			// Element 0 of the last recorded pair is the attribute record number, which
			// convertRule sets just before the row is written.
			return getAttributeCode(row, getLastField().get(0));
		}
		if (FLD_ARGS_FIELD.equals(fieldName)) {
			// Element 1 is the field name read from the fldnameleft or fldnameright column.
			return getLastField().get(1);
		}
		return super.getFieldValue(row, fieldName);
	}

	/**
	 * Gets the attribute code for the given attribute record number.
	 */
	protected String getAttributeCode(Element element, String attrRecNo) {
		// Find the top of the XML element tree.
		Node parent = element;
		while (parent.getParentNode() != null) {
			parent = parent.getParentNode();
		}
		// Create an XPath to search for the attribute.
		XPath XPath = getXPathFactory().newXPath();
		XPath.setXPathVariableResolver(new AttrRecnoResolver(attrRecNo));
		String attrCode = null;
		try {
			// Same lookup rules as getDVDCode: first match in document order, an empty string when
			// nothing matches, and null only on an evaluation error.
			attrCode = (String)XPath.evaluate(ATTR_CODE_XPATH, parent, XPathConstants.STRING);
		}
		catch (XPathException e) {
		}
		// If the expression fails, null is returned.
		return attrCode;
	}
}
