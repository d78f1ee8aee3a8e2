package com.cyrelor.common.config;

import org.w3c.dom.Element;

/**
 * Maps a single QRYROLEREC ExportedMemberType to query role definition segments.
 */
public class ModelRelQryRoleUNLConverter extends ModelRelRoleUNLConverter {
	public static final String copyright = "Licensed Materials -- Property of Northwind Labs\n(c) Copyright Northwind Labs 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.";

	/**
	 * Name of the segment.
	 */
	public static final String DVDXQRY_SEGMENT = "dvdxqry";

	/**
	 * Name of standard role field.
	 */
	public static final String STD_ROLE_FIELD = "stdrole";

	/**
	 * Name of query role field.
	 */
	public static final String QRY_ROLE_FIELD = "qryrole";


	/* (non-Javadoc)
	 * @see com.cyrelor.common.config.ModelUNLConverter#getSegmentName(org.w3c.dom.Element)
	 */
	protected String getSegmentName(Element tag) {
		// Every row of this converter goes to the dvdxqry segment, whatever the tag.
		return DVDXQRY_SEGMENT;
	}

	/**
	 * For stdrole and qryrole fields, return a dummy identifier (10000 + number of processed attributes). For other fields, calculate normally.
	 */
	protected String getFieldValue(Element row, String fieldName) {
		if (STD_ROLE_FIELD.equals(fieldName) || QRY_ROLE_FIELD.equals(fieldName)) {
			// convertRule records the attribute before the row is written, so the size is at least
			// 1 here: the first attribute gives 10001 and the second 10002. Numbering restarts
			// with each convert call.
			return String.valueOf(10000 + getFields().size());
		}
		return super.getFieldValue(row, fieldName);
	}

}
