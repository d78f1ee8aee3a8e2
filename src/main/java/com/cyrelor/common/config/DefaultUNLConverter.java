package com.cyrelor.common.config;

import java.io.Writer;
import java.util.Properties;

import madison.mpi.FldDef;
import madison.mpi.FldType;
import madison.mpi.SegDef;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * This class provides the basic functionality to convert a single XML row
 * into a unl file.  It is up to the subclass to decide what segment the
 * row translates too.
 *
 *
 */
public class DefaultUNLConverter extends BaseUNLConverter {
    /** Copyright notice. */
    public static final String copyright
            = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Inc. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";

    /**
     * Commons Logging logger.
     * Used to log messages.
     * Uses the name of this class as its category.
     */
    private static final Log log =
            LogFactory.getLog(DefaultUNLConverter.class);

    /** The default values for fields. */
    protected Properties m_defaultFieldValues;

    /** {@inheritDoc} */
    protected void convertRow(Element row, Writer writer, SegDef segment)
    throws Exception {
        // Fields are written first, then the row terminator. This holds even when the SegDef was
        // unknown and no fields were written.
        convertRow(row, writer, segment, false);
        writer.append(SEPERATOR);
    }

    /**
     * This method converts the actual row.
     * The row is searched for all the attributes associated with the
     * segment def and this data is written out to the writer.
     * If the value of the attribute is missing in the row, the
     * method will navigate up the hierachy until a value is found.
     * If no value is found, an empty value is written, or the attribute
     * is skipped when ignoreNull is set. A required field without a
     * value is an error.
     *
     * @param row the row to convert.
     * @param writer the output.
     * @param segment the segment def.
     * @param ignoreNull if true, allow null values to be ignored.
     * @throws Exception thrown on failure.
     */
    @SuppressWarnings("unchecked")
    protected void convertRow(Element row, Writer writer, SegDef segment, boolean ignoreNull)
    throws Exception {
        // Verify the segment def was found.
        if (segment != null) {
            // Write contents of segment.
            for (int i = 0; i < segment.getFldDefCnt(); ++i) {
                // Fields are written in field-number order, which fixes the column order of each
                // line.
                FldDef field = segment.getFldDefByNo(i);

                // Ignored fields marked NONDB.
                if (!field.isNONDB()) {
                    // Write out the field value.
                    String fieldValue = getFieldValue(row, field);

                    // Write blank space for the blank values.
                    if (!ignoreNull || fieldValue != null) {
                        // Check for null, log and continue.
                        if (fieldValue == null) {
                            // A missing value is written as an empty column unless ignoreNull is
                            // set, in which case the column is left out entirely.
                            log.debug(new StringBuilder()
                                    .append("Could not find: ").append(field.getFldName())
                                    .append(" in ").append(row.getTagName()).toString());
                            // The empty string is then checked against NULLOK, so a missing value
                            // in a required field fails just as an explicit empty one does.
                            fieldValue = "";
                        }

                        // Throw an error if there is no value and a value is required.
                        if (!field.isNULLOK() && fieldValue.length() == 0) {
                            // The message rebuilds the row tag with all its attributes, for
                            // example: fldname is empty in <tag a="1" b="2"/>.
                            StringBuilder message = new StringBuilder();
                            message.append(field.getFldName().toLowerCase()).append(" is empty in ");
                            message.append('<').append(row.getTagName());
                            NamedNodeMap attributes = row.getAttributes();
                            for (int j=0; j<attributes.getLength(); j++) {
                                Attr attribute = (Attr) attributes.item(j);
                                message.append(' ').append(attribute.getName())
                                .append("=\"").append(attribute.getValue()).append('\"');
                            } // end for the attributes.
                            message.append("/>");
                            throw new Exception(message.toString());
                        }

                        // Write the output.
                        writer.append(fieldValue); // write field value.
                        // Every field is followed by '|', including the last one, so two fields
                        // give "a|b|".
                        writer.append('|'); // Write field delimeter.
                    } // end if the value is set
                } // end if the field
            } // end for the segment def.
        } else { // warn message if the def looks up null.
            // An unknown segment writes no fields but does not fail the conversion.
            log.warn(new StringBuilder()
                    .append("Ignoring unknown SegDef for row [")
                    .append(row.getTagName()).append("]").toString());
        }
    }

    /**
     * Get the value from the attribute.
     *
     * @param row the row.
     * @param field the field def.
     * @return String the value.
     */
    protected String getFieldValue(Element row, FldDef field) {
        // Get the name of the field in lowercase.
        String fieldName = field.getFldName().toLowerCase();

        // Get the attribute value.
        String fieldValue = getFieldValue(row, fieldName);

        // Look for a known boolean.
        if (fieldValue != null &&
                FldType.STRING.equals(field.getFldType()) &&
                field.getFldDispSize() == 1) {
            // Convert booleans.
            if (fieldValue.equalsIgnoreCase("true")) fieldValue = "Y";
            // Applies only to STRING fields with display size 1. "TRUE" gives "Y", "False" gives
            // "N", and any other value passes through unchanged.
            if (fieldValue.equalsIgnoreCase("false")) fieldValue = "N";
        } // end of boolean check.
        return fieldValue;
    }

    /**
     * Get the value starting with element up the hierachy until the
     * attribute is found.
     *
     * @param row the row to start with.
     * @param fieldName the attribute name to look for.
     * @return String the value of the attribute or NULL.
     */
    protected String getFieldValue(Element row, String fieldName) {
        // Search up until we find the attribute.
        String fieldValue = null;
        // Walks from the row up through its ancestors. The nearest element that has the attribute
        // wins, and the walk stops at the Document node.
        while (row != null && fieldValue == null) {
            // Search for the attribute.
            Attr attribute = row.getAttributeNode(fieldName);
            if (attribute != null) { // Attribute found.
                // An attribute that is present but empty ends the search with "". Only an absent
                // attribute lets the search continue upward.
                fieldValue = attribute.getValue();
            } // end attribute check.

            if (row.getParentNode() instanceof Element) {
                row = (Element) row.getParentNode(); // next node.
            } else {
                row = null; // end.
            }
        } // end search up the hierachy
        
        // Apply the default.
        if (fieldValue == null && m_defaultFieldValues != null) {
            // Defaults are consulted only when no ancestor has the attribute. The keys are
            // lowercased field names.
            fieldValue = m_defaultFieldValues.getProperty(fieldName);
        }
        
        
        return fieldValue;
    }

    /**
     * Get the defaultFieldValues.
     *
     * @return the defaultFieldValues.
     */
    public Properties getDefaultFieldValues() {
        return m_defaultFieldValues;
    }

    /**
     * Set the defaultFieldValues.
     *
     *
     * @param defaultFieldValues the defaultFieldValues to set.
     */
    public void setDefaultFieldValues(Properties defaultFieldValues) {
        m_defaultFieldValues = defaultFieldValues;
    }
}
