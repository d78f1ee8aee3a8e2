package com.cyrelor.common.config;

import com.cyrelor.hub.relationship.common.RelationshipCommon;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import madison.mpi.MetaBase;
import madison.mpi.SegDef;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Common logic between standard roles and query roles for a single role record.
 * Subclasses are: ModelRelStdRoleUNLConverter, ModelRelQryRoleUNLConverter.
 */
public class ModelRelRoleUNLConverter extends ModelUNLConverter implements RelationshipCommon {
	public static final String copyright = "Licensed Materials -- Property of Northwind Labs\n(c) Copyright Northwind Labs 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.";

	/**
	 * Name of the attribute record number field.
	 */
	public static final String ATTR_RECNO_FIELD = "attrrecno";

	/**
	 * Name of the source record number field.
	 */
	public static final String SRC_RECNO_FIELD = "srcrecno";

	/**
	 * Name of the field name field.
	 */
	public static final String FLD_NAME_FIELD = "fldname";

	/**
	 * Name of the DVD code field.
	 */
	public static final String DVD_CODE_FIELD = "dvdcode";

	/**
	 * Name of the DVD sequence number field.
	 */
	public static final String DVD_SEQNO_FIELD = "dvdseqno";

	/**
	 * XPath expression used to select the DVD code for the attribute being processed.
	 */
	public static final String DVD_CODE_XPATH = "/engine-core-config/members/*[attributes/segattr/@attrrecno=$recno]/@dvdcode";

	/**
	 * Attributes that have been processed.
	 */
	protected List<List<String>> m_fields = new ArrayList<List<String>>();

	/**
	 * Used to create XPath objects.
	 */
	protected XPathFactory m_XPathFactory = XPathFactory.newInstance();


	/**
	 * Gets an XPathFactory implementation that is used to create XPath expressions.
	 */
	protected XPathFactory getXPathFactory() {
		return m_XPathFactory;
	}

	/**
	 * Gets the attributes that have been processed (attribute record number, field name).
	 */
	protected List<List<String>> getFields() {
		return m_fields;
	}

	/**
	 * Gets last attribute that was processed, or null if none.
	 */
	protected List<String> getLastField() {
		List<String> field = null;
		int n = getFields().size();
		if (n > 0) {
			field = getFields().get(n - 1);
		}
		return field;
	}

	/**
	 * Prepares to convert a role record.
	 */
	public void convert(NodeList input, File dir, MetaBase meta) throws Exception {
		// Clear any old attributes.
		getFields().clear();
		// Clearing must happen before the base conversion, because the duplicate checks and
		// sequence numbers for this role record depend on the list starting empty.
		super.convert(input, dir, meta);
	}

	/**
	 * Converts one STDROLEREC or QRYROLEREC exported type to a dvdxstd or dvdxqry segment, respectively.
	 */
	protected void convertRow(Element row, Writer writer, SegDef segment) throws Exception {
		// Process the left and right rules - if they are for attributes, add a segment row for each in the order they are first encountered.
		convertRule("left", row, writer, segment);
		// Left is handled before right, so when both sides name new attributes the left one gets
		// the lower sequence number.
		convertRule("right", row, writer, segment);
	}

	/**
	 * Converts one attribute (left or right side) in the current role rule.
	 */
	protected void convertRule(String side, Element row, Writer writer, SegDef segment) throws Exception {
		// Get the attribute record number and field name - if these exist for the given side and are non-empty, then the side is for an attribute.
		String attrRecNo = super.getFieldValue(row, ATTR_RECNO_FIELD + side);
		// For attributes attrrecno > 0
		if ((attrRecNo != null) && (Integer.parseInt(attrRecNo) > 0)) {
			// Calls the base implementation directly, so the raw column is read instead of the
			// values produced by the overrides here and in subclasses.
			String fldName = super.getFieldValue(row, FLD_NAME_FIELD + side);
			// List equality compares elements in order, so a pair counts as a duplicate only when
			// both the record number and the field name match.
			List<String> field = Arrays.asList(attrRecNo, fldName);
			// If the attribute has already been processed, do not process it again.
			if (!getFields().contains(field)) {
				// Record the attribute as processed.
				getFields().add(field);
				// Add a row (dvdxqry or dvdxstd).
				super.convertRow(row, writer, segment);
			}
		}
	}

	/**
	 * Gets the value of a field.
	 */
	protected String getFieldValue(Element row, String fieldName) {
		if (DVD_CODE_FIELD.equals(fieldName)) {
			// Relies on convertRule having added the current attribute before the row is written.
			// With no attribute recorded, getLastField returns null and this throws.
			return getDVDCode(row, getLastField().get(0));
		}
		if (DVD_SEQNO_FIELD.equals(fieldName)) {
			// The nth new attribute in this record gets 10000 + n, the same number the role fields
			// use for that row.
			return String.valueOf(10000 + getFields().size());
		}
		return super.getFieldValue(row, fieldName);
	}

	/**
	 * Gets the DVD code for the given attribute record number by searching the attributes for the attribute's parent member type.
	 */
	protected String getDVDCode(Element element, String attrRecNo) {
		// Find the top of the XML element tree.
		Node parent = element;
		while (parent.getParentNode() != null) {
			parent = parent.getParentNode();
		}
		// Create an XPath to search for the attribute's parent member type.
		XPath XPath = getXPathFactory().newXPath();
		// The record number is passed as a string, so XPath compares it as text against the
		// attrrecno attribute: "7" does not match "07".
		XPath.setXPathVariableResolver(new AttrRecnoResolver(attrRecNo));
		String dvdCode = null;
		try {
			// With several matches, the first node in document order wins. No match gives an empty
			// string, and null is returned only when evaluation throws.
			dvdCode = (String)XPath.evaluate(DVD_CODE_XPATH, parent, XPathConstants.STRING);
		}
		catch (XPathException e) {
		}
		// If the expression fails, null is returned.
		return dvdCode;
	}

	/**
	 * Resolves an externally provided object to an internal variable for an XPath expression.
	 */
	protected static class AttrRecnoResolver implements XPathVariableResolver {
		/**
		 * The attribute record number.
		 */
		protected String m_attrRecno;

		/**
		 * Provides the variable resolver with the externally provided object to be internally represented as a variable in the XPath.
		 */
		public AttrRecnoResolver(String attrRecno) {
			m_attrRecno = attrRecno;
		}

		/**
		 * Resolves the variable recno to an object.
		 */
		public Object resolveVariable(QName variableName) {
			String var = variableName.getLocalPart();
			// Only the recno variable is resolved.
			if ("recno".equals(var)) {
				return m_attrRecno;
			}
			return null;
		}
	}
}
