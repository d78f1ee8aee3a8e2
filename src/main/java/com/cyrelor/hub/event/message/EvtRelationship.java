/*
 * Turns one relationship link into string maps that the message builder reads.
 * populateRelationshipHeader copies the link's fields into an ordered header map.
 * processRelationship walks the link's attribute codes and wraps every attribute bean for each
 * code in an inner RelAttrExtData, which builds its own header and field map. Date field values
 * are rendered through the outer formatDate. Callers run the two populate methods first and then
 * read the results through the getters, which return the live collections held here.
 */
package com.cyrelor.hub.event.message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class encapsulates data extracted from relationship data into a beans.
 * The Event Messaging logic accesses these beans to populate event messages.
 */

public class EvtRelationship {
	public static final String copyright = "Licensed Materials -- Property of Example Corp.\n"
			+ "(c) Copyright Example Corp. 2013, 2014\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	/**
	 * Day, month, four-digit year, so 5 March 2014 becomes "05/03/2014".
	 */
	private static final String DATE_PATTERN = "dd/MM/yyyy";

	/**
	 * Insertion order is kept so header fields reach the message in the order they are put.
	 */
	private LinkedHashMap<String, String> relationshipHeader;

	/**
	 * Grows with every processRelationship call and is never cleared, so a second call appends
	 * each attribute wrapper again.
	 */
	private List<RelAttrExtData> relAttrsDataList;

	/**
	 * Every populate and process method dereferences this, so it must be non-null before they run.
	 */
	private EvtRelLinkExt relLinkExtObj = null;

	/**
	 * The empty set made in the constructor is replaced by the link's own set on the first
	 * processRelationship call.
	 */
	private Set<String> attrCodes;

	private RelAttrExtData relAttrObj = null;

	private long entRecnoRoot;

	/** Constructor */
	public EvtRelationship(EvtRelLinkExt relLinkExtObj) {
		super();
		relationshipHeader = new LinkedHashMap<String, String>();
		relAttrsDataList = new ArrayList<RelAttrExtData>();
		attrCodes = new HashSet<String>();
		entRecnoRoot = 0;
		this.relLinkExtObj = relLinkExtObj;
	}

	public void populateRelationshipHeader() {
		// Clearing keeps the key set limited to what this call puts, which matters because the two
		// root keys are added only conditionally.
		if (!relationshipHeader.isEmpty()) {
			relationshipHeader.clear();
		}
		relationshipHeader.put("relType", relLinkExtObj.getRelTypeAsString());
		relationshipHeader.put("relName", relLinkExtObj.getRelName());
		relationshipHeader.put("relLinkno",
				new Long(relLinkExtObj.getRelLinkno()).toString());
		relationshipHeader.put("relSeqno",
				new Integer(relLinkExtObj.getRelSeqno()).toString());
		relationshipHeader.put("entRecnoLeft",
				new Long(relLinkExtObj.getEntRecnoLeft()).toString());
		relationshipHeader.put("entRecnoRight",
				new Long(relLinkExtObj.getEntRecnoRight()).toString());
		relationshipHeader.put("entTypeLeft", relLinkExtObj.getEntTypeLeft());
		relationshipHeader.put("entTypeRight", relLinkExtObj.getEntTypeRight());
		// Root keys appear only for a positive root record number; with 0 both entRecnoRoot and
		// entTypeRoot are left out.
		if (relLinkExtObj.getEntRecnoRoot() > 0) {
			relationshipHeader.put("entRecnoRoot",
					new Long(relLinkExtObj.getEntRecnoRoot()).toString());
			relationshipHeader.put("entTypeRoot", relLinkExtObj.getEntTypeRoot());
		}
		relationshipHeader.put("rulerecno",
				new Integer(relLinkExtObj.getRuleRecno()).toString());
		relationshipHeader.put("relflag", relLinkExtObj.getRelFlag());
	}

	public void processRelationship() {
		// A null set from the link would throw at isEmpty.
		attrCodes = relLinkExtObj.getAttrCodes();
		if (!attrCodes.isEmpty()) {
			List<EvtRelAttributeBean> relattrsList;
			Iterator<String> attrCodeIt = attrCodes.iterator();
			Iterator<EvtRelAttributeBean> relAttrIt;
			while (attrCodeIt.hasNext()) {
				// loop thru each attribute(relAttr) type
				String attrcode = attrCodeIt.next();
				relattrsList = relLinkExtObj.getRelAttrExtBeans(attrcode);
				relAttrIt = relattrsList.iterator();
				while (relAttrIt.hasNext()) {
					EvtRelAttributeBean attrBean = relAttrIt.next();
					// processData must run before the wrapper is listed, because it fills both the
					// wrapper's header and its data map.
					relAttrObj = new RelAttrExtData(attrBean);
					relAttrObj.processData();
					relAttrsDataList.add(relAttrObj);
				}
			}
		}
	}

	public List<RelAttrExtData> getRelAttrDataList() {
		return relAttrsDataList;
	}

	public LinkedHashMap<String, String> getRelationshipHeader() {
		return relationshipHeader;
	}

	/**
	 * A new formatter is built on each call, so no formatter state is shared between calls;
	 * default locale and time zone apply.
	 */
	public String formatDate(Date date) {
		String pattern = DATE_PATTERN;
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(pattern);
		return sdf.format(date);
	}

	/************************************************************************
	 * ---------------- implementation class --------------------------------- *
	 ************************************************************************/
	class RelAttrExtData {

		private EvtRelAttributeBean relAttrBeanExt;

		/**
		 * A HashMap, so field order in the message is not defined.
		 */
		private Map<String, String> data;

		/**
		 * Ordered, so attribute header fields keep the order they are put in.
		 */
		private LinkedHashMap<String, String> relAttributeHeader;

		RelAttrExtData(EvtRelAttributeBean relAttrBeanExt) {
			super();
			data = new HashMap<String, String>();
			relAttributeHeader = new LinkedHashMap<String, String>();
			this.relAttrBeanExt = relAttrBeanExt;
		}

		void populateRelAttributeHeader() {
			if (!relAttributeHeader.isEmpty()) {
				relAttributeHeader.clear();
			}

			relAttributeHeader.put("relattrCode", relAttrBeanExt.getRelAttrCode());
			relAttributeHeader.put("relLinkno",
					new Long(relAttrBeanExt.getRelLinkno()).toString());
			relAttributeHeader.put("relAttrRecno",
					new Integer(relAttrBeanExt.getRelAttrRecno()).toString());
			relAttributeHeader.put("relSeqno",
					new Integer(relAttrBeanExt.getRelSeqno()).toString());
			relAttributeHeader.put("caudRecno",
					new Long(relAttrBeanExt.getCaudRecno()).toString());
			relAttributeHeader.put("maudRecno",
					new Long(relAttrBeanExt.getMaudRecno()).toString());
		}

		/**
		 * Builds the header, then copies each field whose value is non-null, reading values
		 * through getValue by key. A Date of 1 February 2014 is stored as "01/02/2014", and other
		 * values are stored through toString.
		 */
		void processData() {
			populateRelAttributeHeader();
			if (relAttrBeanExt.getFieldsData().size() > 0) {
				Object value = null;
				Map<String, Object> fieldsData = relAttrBeanExt.getFieldsData();
				for (String fieldName : fieldsData.keySet()) {
					value = relAttrBeanExt.getValue(fieldName);
					if (value != null) {
						if (value instanceof Date) {
							value = formatDate((Date) value);
						}
						data.put(fieldName, value.toString());
					}
				}
			}
		}

		public Map<String, String> getData() {
			return data;
		}

		public LinkedHashMap<String, String> getRelAttributeHeader() {
			return relAttributeHeader;
		}
	}

}
