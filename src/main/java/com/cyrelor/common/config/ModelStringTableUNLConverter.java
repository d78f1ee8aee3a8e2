package com.cyrelor.common.config;

import java.io.Writer;

import madison.mpi.SegDef;

import org.w3c.dom.Element;

/**
 * Maps string table records to UNL segments.
 */
public class ModelStringTableUNLConverter extends ModelUNLConverter {
	public static final String copyright = "Licensed Materials -- Property of Northwind Labs\n(c) Copyright Northwind Labs 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.";

	/**
	 * Name of the column that indicates the type of string table record.
	 */
	public static final String STR_TYPE_FIELD = "strtype";


	/* (non-Javadoc)
	 * @see com.cyrelor.common.config.ModelUNLConverter#getSegmentName(org.w3c.dom.Element)
	 */
	protected String getSegmentName(Element tag) {
		// The segment name is 'str' followed by the lowercased value of the strtype column.
		String strType = getFieldValue(tag, STR_TYPE_FIELD);
		// The segment is chosen per row, so rows of one input can go to different segments. A
		// strtype of ABC selects strabc.
		return new StringBuilder("str").append(strType.toLowerCase()).toString();
	}

	/**
	 * Converts a row, then appends the row's text content as an extra field.
	 */
	protected void convertRow(Element row, Writer writer, SegDef segment) throws Exception {
		convertRow(row, writer, segment, true);
		String unlRow = row.getTextContent();
		if (unlRow != null) {
			// The text content follows the regular fields as one extra pipe-terminated field.
			writer.append(unlRow);
			writer.append('|');
		}
		// The row separator is written last, after the extra field.
		writer.append(SEPERATOR);
	}
}
