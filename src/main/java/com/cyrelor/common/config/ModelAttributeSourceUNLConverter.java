package com.cyrelor.common.config;

import java.io.File;
import java.io.Writer;
import java.util.Map;

import madison.mpi.FldDef;
import madison.mpi.MetaBase;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Extends the ModelUNLConverter to handle the special cross reference case of
 * the attribute source being an HCA attribute.
 *
 *
 */
public class ModelAttributeSourceUNLConverter extends ModelUNLConverter {
    /** Copyright notice. */
    public static final String copyright
            = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Inc. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";

    /** The name of the member type attribute. */
    public static final String MEMBER_TYPE_RECNO = "memtypeno";

    /** The name of the source attribute table. */
    public static final String ATTRIBUTE_SOURCE_SEGMENT = "srcattr";

    /** The name of the view table. */
    public static final String VIEW_SEGMENT = "cvwhead";

    /** The name of the view filter table. */
    public static final String VIEW_FILTER_SEGMENT = "cvwxseg";

    /** The name of the view record number. */
    public static final String VIEW_RECNO = "cvwrecno";

    /** {@inheritDoc} */
    @Override
    protected void convertRow(
            Element row, MetaBase meta, Map<String, Writer> outputMap, File dir)
            throws Exception {

        // Create the source row.
        super.convertRow(row, meta, outputMap, dir);

        // Check if the source is HCA.
        if (isHCASource(row)) {
            // Assumes the source row's grandparent is the attribute element, and that element's
            // grandparent is the member type. Any other nesting fails these casts.
            Element attribute = (Element) row.getParentNode().getParentNode();
            Element memberType = (Element) attribute.getParentNode().getParentNode();

            // Get the view used for the HCA attributes.
            Element hcaView = getHCAView(memberType, meta, outputMap, dir);
            // Setting cvwrecno makes getSegmentName return VIEW_FILTER_SEGMENT, so the next pass
            // writes this same row as a view filter record. The DOM row itself keeps the new
            // attribute.
            row.setAttribute(VIEW_RECNO, hcaView.getAttribute(VIEW_RECNO));

            // Since the view was created we need to update the
            // segment to insert the source correctly.
            super.convertRow(row, meta, outputMap, dir);
        } // end if HCA.
    }

    /**
     * Gets the captured view record id that holds the captured HCA attributes
     * required for the cross references.
     *
     * @param currentMemberType the member type that is having cross references processed.
     * @param meta the MPI meta base.
     * @param outputMap local map of output writers.
     * @param dir the output dir.
     * @return Element the XML representation of the View.
     * @throws Exception thrown on failure.
     */
    protected Element getHCAView(Element currentMemberType, MetaBase meta,
            Map<String, Writer> outputMap, File dir) throws Exception {
        // memtypeno "3" gives "HCA-3".
        String hcaViewName = new StringBuilder()
                .append("HCA-")
                .append(currentMemberType.getAttribute(MEMBER_TYPE_RECNO))
                .toString();
        Element hcaView = null;
        int maxViewRecno = 0;

        // Find the HCA view.
        NodeList memberTypeList = currentMemberType.getParentNode().getChildNodes();
        // Searches the views of every sibling member type and stops at the first name match. When
        // a match is found, the running maximum is not used.
        for (int i = 0; hcaView == null && i < memberTypeList.getLength(); ++i) {
            if (memberTypeList.item(i) instanceof Element) {
                Element memberType = (Element) memberTypeList.item(i);
                // Every member type element must contain a compositeViews element, otherwise views
                // is null here.
                Element views = getMemberTypeViews(memberType);
                NodeList viewList = views.getChildNodes();

                // Get the max view recno we find the one.
                for (int j = 0; hcaView == null && j < viewList.getLength(); ++j) {
                    if (viewList.item(j) instanceof Element) {
                        Element view = (Element) viewList.item(j);

                        // Check the view name for HCA.
                        if (hcaViewName.equals(view.getAttribute("cvwname"))) {
                            hcaView = view;
                        } else {
                            // Get the max recno.
                            int viewRecno = Integer.parseInt(
                                    view.getAttribute(VIEW_RECNO));
                            // An absent or non-numeric cvwrecno makes parseInt throw
                            // NumberFormatException.
                            if (viewRecno > maxViewRecno) {
                                maxViewRecno = viewRecno;
                            } // end compare.
                        } // end check name.
                    } // end element check.
                } // end for view.
            } // end element check.
        } // end for member type.

        // Check to see if the view was found.
        if (hcaView == null) {
            // Get the HCA view.
            Element views = getMemberTypeViews(currentMemberType);

            // Insert the new view.
            hcaView = views.getOwnerDocument().createElement(VIEW_SEGMENT);
            // One above the highest recno seen across all member types: views 1, 4 and 2 give 5.
            hcaView.setAttribute(VIEW_RECNO, Integer.toString(maxViewRecno + 1));
            hcaView.setAttribute("cvwname", hcaViewName);
            hcaView.setAttribute("cvwdesc", "");
            hcaView.setAttribute("cvwkind", "M");
            hcaView.setAttribute("maxrows", "0");
            hcaView.setAttribute("mcalevel", "1");
            hcaView.setAttribute("rsfilter", "A");
            hcaView.setAttribute("audlevel", "0");
            hcaView.setAttribute("isenhanced", "N");
            // Added to the DOM so later HCA sources of the same member type find it by name and
            // reuse it instead of creating another.
            views.appendChild(hcaView);

            // Create the view record in the segment.
            super.convertRow(hcaView, meta, outputMap, dir);
        } // end if not found.

        return hcaView;
    }

    /**
     * Get the child XML <compositeViews> tag from the
     * current member type.
     *
     * @param currentMemberType the current member type.
     * @return Element the compositeViews element.
     */
    protected Element getMemberTypeViews(Element currentMemberType) {
        // Use the first compositeViews element below the member type.
        Element element = (Element) currentMemberType.getElementsByTagName("compositeViews").item(0);
        // First match in document order among all descendants. Null when there is none.
        return element;
    }

    /** {@inheritDoc} */
    @Override
    protected String getSegmentName(Element tag) {
        String segmentName;

        // Check for source update.
        if (isHCASource(tag) && tag.hasAttribute(VIEW_RECNO)) {
            // Make the source attribute match.
            segmentName = VIEW_FILTER_SEGMENT;
        } else {
            // Get the default.
            segmentName = super.getSegmentName(tag);
        }

        return segmentName;
    }

    /** {@inheritDoc} */
    @Override
    protected String getFieldValue(Element row, FldDef field) {
        // Check for is external.
        if (field.getFldName().equalsIgnoreCase("isexternal")) {
            // Derived from the grandparent's storageType, never from the row. "external" gives Y;
            // anything else, including an absent attribute, gives N.
            Element attribute = (Element) row.getParentNode().getParentNode();
            return "external".equals(attribute.getAttribute("storageType")) ? "Y" : "N";
        } // end external.

        // Chain up.
        return super.getFieldValue(row, field);
    }

    /**
     * Check to see if the attribute is a source.
     *
     * @param tag the tag to check.
     * @return boolean true if attribute source is HCA.
     */
    protected boolean isHCASource(Element tag) {
        // Uses the base implementation, because getSegmentName in this class calls back into this
        // method.
        String segmentName = super.getSegmentName(tag);
        // Check for source update.
        if (!ATTRIBUTE_SOURCE_SEGMENT.equals(segmentName)) {
            return false;
        }

        // Get the attribute.
        Element attribute = (Element) tag.getParentNode().getParentNode();

        // Check the attribute type.
        String storageType = attribute.getAttribute("storageType");
        // Only storageType "hub" counts as an HCA source.
        return "hub".equals(storageType);
    }
}
