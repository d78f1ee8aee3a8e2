/*
 * Builds XML event text by appending to the msg string held by the instance. getMessage writes the
 * event header, then either the entity or the member, and then the optional task, view and
 * relationship sections, closing with the end tags. With grouping disabled it adds the XML
 * declaration and the MDSBroadcast root itself. Otherwise it yields a bare MDSEvent fragment, and
 * several of these are concatenated and wrapped by getGroupMessage. msg is never reset, so a
 * second getMessage call returns the earlier output followed by another event.
 */
package com.cyrelor.hub.event.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.EntQueRow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class encapsulates logic used to build the event messages in XML format.
 * The method <code>getMessage()</code> returns a string which represents the
 * message in XML format.
 */
public class XmlEvtMsg {
	public static final String copyright = "Licensed Materials -- Property of Example Corp.\n"
			+ "(c) Copyright Example Corp. 2013, 2014\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	private EvtMsgObj evtMsgObj;

	private String triggerEvtWrkCode;

	/**
	 * Relationship work codes; when the trigger code is one of them, the header leaves out
	 * triggerId and triggerMemRecno.
	 */
	private Set<String> relEvtTypes = new HashSet<String>(Arrays.asList(
					EntQueRow.WRKCODE_REL_CREATE, EntQueRow.WRKCODE_REL_UPDATE,
					EntQueRow.WRKCODE_REL_DELETE));

	private static final Log log = LogFactory.getLog(XmlEvtMsg.class);

	/**
	 * Shared accumulator that every build method appends to.
	 */
	private String msg = new String();

	/** Constructor */
	public XmlEvtMsg(EvtMsgObj msgObj, String triggerEvtWrkCode) {
		this.evtMsgObj = msgObj;
		this.triggerEvtWrkCode = triggerEvtWrkCode;
	}

	/**
	 * Uses the bean data and builds the XML format message.
	 * 
	 * @return
	 * 			the String representation of the XML message
	 */
	public String getMessage(boolean groupingEnabled) {
		// When grouping is enabled the caller supplies the declaration and root element, so only
		// the MDSEvent element is produced here.
		if (!groupingEnabled) {
			this.msg += "<?xml version=\"1.0\"?> ";
			this.msg += "<MDSBroadcast> "
					+ EvtMsgConstants.BROADCAST_HEADER;
		}
		this.msg += "<MDSEvent> ";
		buildEventHeaderXml();
		// Entity and member are exclusive in output: the member section is written only when there
		// is no entity.
		if (this.evtMsgObj.entity != null) {
			buildEntityXml();
		} else if (this.evtMsgObj.member != null) {
			buildMemberXml();
		}
		if (this.evtMsgObj.task != null) {
			buildTaskXml();
		}
		if (this.evtMsgObj.view != null) {
			buildViewXml();
		}
		if (this.evtMsgObj.relationshipList != null
				&& this.evtMsgObj.relationshipList.size() > 0) {
			// The relationship builder works on a buffer and returns the extended text, so its
			// result must be assigned back.
			this.msg = buildRelationshipsXml(this.msg);
		}
		
		// Finalize the assembled message.
		
		this.msg += "</MDSEvent>";
		if (!groupingEnabled) {
			this.msg += "</MDSBroadcast>";
		}

		if (log.isDebugEnabled()) {
			log.debug(this.msg);
		}

		return this.msg;
	}

	/**
	 * Values pass through String.valueOf before escaping, so a null value is written as the text
	 * "null". triggerMemRecno and triggerAudRecno are concatenated without escaping.
	 */
	private void buildEventHeaderXml() {
		this.msg += "<EventHeader> " + "<entType>"
				+ escapeXml(String.valueOf(evtMsgObj.eventObj.getEntityType())) + "</entType> " + "<evtType>"
				+ escapeXml(String.valueOf(evtMsgObj.eventObj.getEvtType())) + "</evtType> "
				+ "<triggerEvtType>" + escapeXml(String.valueOf(evtMsgObj.eventObj.getTriggerEvtLabel()))
				+ "</triggerEvtType> " + "<triggerEvtId>"
				+ escapeXml(String.valueOf(evtMsgObj.eventObj.getTriggerEvtWrkCode())) + "</triggerEvtId> "
				+ "<evtCreateDateTime>"
				+ escapeXml(String.valueOf(evtMsgObj.eventObj.getEvtCreateDateTime())) + "</evtCreateDateTime> ";
		if (!relEvtTypes.contains(this.triggerEvtWrkCode)) {
			this.msg += "<triggerId>" + escapeXml(evtMsgObj.eventObj.getTriggerId())
					+ "</triggerId> " + "<triggerMemRecno>"
					+ evtMsgObj.eventObj.getTriggerMemRecno() + "</triggerMemRecno> ";
		}
		this.msg += "<triggerAudRecno>" + evtMsgObj.eventObj.getTriggerAudRecno()
				+ "</triggerAudRecno> " + "<triggerUserName>"
				+ escapeXml(String.valueOf(evtMsgObj.eventObj.getTriggerUserName())) + "</triggerUserName> "
				+ "<msgCheckSum>" + escapeXml(String.valueOf(evtMsgObj.eventObj.getMsgCheckSum()))
				+ "</msgCheckSum> </EventHeader> ";
	}

	private void buildEntityXml() {
		this.msg += "<MDSObject Type=\"Entity\"> ";

		LinkedHashMap<String, String> entityHeader = evtMsgObj.entity.getHeader();
		this.msg += "<ObjHeader>";
		for (String fieldName : entityHeader.keySet()) {
			this.msg += "<Field Name=\"" + escapeXml(fieldName) + "\">"
					+ escapeXml(entityHeader.get(fieldName)) + "</Field> ";
		}
		this.msg += "</ObjHeader> ";
		// The ObjData element is written only for a non-null member list.
		ArrayList<String> memIdList = evtMsgObj.entity.getMemIdList();
		if (memIdList != null) {
			this.msg += "<ObjData> ";
			for (String memId : memIdList) {
				String FldData = "";
				// The map must be non-null. For member "123" mapped to 45 the field becomes <Field
				// Name="member" Data="PrevEntRecno:45">123</Field>, while a missing or zero entry
				// adds no Data attribute.
				if (evtMsgObj.m_prevEntRecnoMap.size() > 0) {
					Long prevEntRecno = evtMsgObj.m_prevEntRecnoMap.get(memId);
					if (prevEntRecno != null && prevEntRecno != 0) {
						FldData = " Data=\"PrevEntRecno:" + prevEntRecno.toString()
								+ "\"";
					}
				}
				this.msg += "<Field Name=\"member\"" + FldData + ">" + escapeXml(memId)
						+ "</Field> ";
			}
			this.msg += "</ObjData> ";
		}

		this.msg += "</MDSObject> ";
	}

	/**
	 * ObjData is always written, and each view attribute is nested inside it as its own Attribute
	 * MDSObject.
	 */
	private void buildViewXml() {
		this.msg += "<MDSObject Type=\"View\"> ";

		LinkedHashMap<String, String> viewHeader = evtMsgObj.view.getHeader();
		this.msg += "<ObjHeader>";
		for (String fieldName : viewHeader.keySet()) {
			this.msg += "<Field Name=\"" + escapeXml(fieldName) + "\">"
					+ escapeXml(viewHeader.get(fieldName)) + "</Field> ";
		}
		this.msg += "</ObjHeader> ";
		this.msg += "<ObjData> ";
		for (EvtMsgObj.AttributeObj attributeObj : evtMsgObj.view.getAttributes()) {
			buildAttributeXml(attributeObj);
		}
		this.msg += "</ObjData> ";

		this.msg += "</MDSObject> ";
	}

	/**
	 * Header fields, then data fields, each in the insertion order of the attribute's ordered
	 * maps.
	 */
	private void buildAttributeXml(EvtMsgObj.AttributeObj attributeObj) {
		this.msg += "<MDSObject Type=\"Attribute\"> ";
		this.msg += "<ObjHeader> ";

		LinkedHashMap<String, String> attrHeader = attributeObj.getHeader();
		for (String fieldName : attrHeader.keySet()) {
			this.msg += "<Field Name=\"" + escapeXml(fieldName) + "\">"
					+ escapeXml(attrHeader.get(fieldName)) + "</Field> ";
		}
		this.msg += "</ObjHeader> ";
		this.msg += "<ObjData> ";

		LinkedHashMap<String, String> attrData = attributeObj.getData();
		for (String fieldName : attrData.keySet()) {
			this.msg += "<Field Name=\"" + escapeXml(fieldName) + "\">"
					+ escapeXml(attrData.get(fieldName)) + "</Field> ";
		}
		this.msg += "</ObjData> ";

		this.msg += "</MDSObject> ";
	}

	/**
	 * A member event carries header fields only, so its ObjData element is always empty.
	 */
	private void buildMemberXml() {
		this.msg += "<MDSObject Type=\"Member\"> ";
		this.msg += "<ObjHeader> ";

		LinkedHashMap<String, String> memberHeader = evtMsgObj.member.getHeader();
		for (String fieldName : memberHeader.keySet()) {
			this.msg += "<Field Name=\"" + escapeXml(fieldName) + "\">"
					+ escapeXml(memberHeader.get(fieldName)) + "</Field> ";
		}
		this.msg += "</ObjHeader> ";

		this.msg += "<ObjData></ObjData> ";

		this.msg += "</MDSObject> ";
	}

	/**
	 * Members come before notes inside ObjData, and either list may be null and is then skipped.
	 */
	private void buildTaskXml() {
		this.msg += "<MDSObject Type=\"Task\"> ";

		LinkedHashMap<String, String> taskHeader = evtMsgObj.task.getHeader();
		this.msg += "<ObjHeader>";
		for (String fieldName : taskHeader.keySet()) {
			this.msg += "<Field Name=\"" + escapeXml(fieldName) + "\">"
					+ escapeXml(taskHeader.get(fieldName)) + "</Field> ";
		}
		this.msg += "</ObjHeader> ";
		this.msg += "<ObjData> ";
		ArrayList<String> memIdList = evtMsgObj.task.getMemIdList();
		if (memIdList != null) {
			for (String memId : memIdList) {
				this.msg += "<Field Name=\"member\">" + escapeXml(memId)
						+ "</Field> ";
			}
		}
		ArrayList<String> tskNotes = evtMsgObj.task.getTskNotes();
		if (tskNotes != null) {
			for (String tskNote : tskNotes) {
				this.msg += "<Field Name=\"note\">" + escapeXml(tskNote)
						+ "</Field> ";
			}
		}
		this.msg += "</ObjData> ";

		this.msg += "</MDSObject> ";
	}

	/**
	 * Returns null for null input. Each check runs against the original string, so a character's
	 * replacement happens only if it occurred there. For example, Tom & 'Jerry' becomes Tom &amp;
	 * &apos;Jerry&apos;.
	 */
	private String escapeXml(String s) {
		if (s == null) {
			return null;
		}

		String result = s;

		// The ampersand is replaced first so that the entities added below
		// are not escaped again.
		if (s.indexOf('&') >= 0) {
			result = result.replace("&", "&amp;");
		}
		if (s.indexOf('<') >= 0) {
			result = result.replace("<", "&lt;");
		}
		if (s.indexOf('>') >= 0) {
			result = result.replace(">", "&gt;");
		}
		// Quotes matter because field names are placed inside Name="..." attributes.
		if (s.indexOf('"') >= 0) {
			result = result.replace("\"", "&quot;");
		}
		if (s.indexOf('\'') >= 0) {
			result = result.replace("'", "&apos;");
		}
		return result;
	}

	/**
	 * Appends one Relationship MDSObject per list entry to the given text. Each holds the header
	 * fields and, only when the relationship has attributes, an ObjData element with a nested
	 * RelAttribute MDSObject per attribute. A RelAttribute gets its own ObjData only when its data
	 * map is non-empty, and its fields follow that map's iteration order.
	 */
	private String buildRelationshipsXml(String msg) {
		// A single buffer avoids copying the whole message on every append inside the nested
		// loops.
		StringBuffer msgBuffer = new StringBuffer(msg);
		Iterator<EvtMsgObj.RelationshipObj> relIterator = this.evtMsgObj.relationshipList.iterator();
		while (relIterator.hasNext()) {
			msgBuffer.append("<MDSObject Type=\"Relationship\"> ").append("<ObjHeader> ");
			EvtMsgObj.RelationshipObj relObj = relIterator.next();
			LinkedHashMap<String, String> relHeaderMap = relObj.getRelationshipHeader();
			for (String fieldName : relHeaderMap.keySet()) {
				msgBuffer.append("<Field Name=").append("\"").append(escapeXml(fieldName))
						.append("\"").append(">").append(escapeXml(relHeaderMap.get(fieldName)))
						.append("</Field> ");
			}
			msgBuffer.append("</ObjHeader> ");

			List<EvtRelationship.RelAttrExtData> relAttrList = relObj.getRelAttrDataList();
			if (relAttrList.size() > 0) {
				Iterator<EvtRelationship.RelAttrExtData> relAttrIterator = relAttrList.iterator();
				msgBuffer.append("<ObjData> ");
				while (relAttrIterator.hasNext()) {
					msgBuffer.append("<MDSObject Type=\"RelAttribute\">").append(
							"<ObjHeader> ");
					EvtRelationship.RelAttrExtData relAttrExtObj = relAttrIterator.next();
					LinkedHashMap<String, String> relAttrHeader = relAttrExtObj.getRelAttributeHeader();
					for (String fieldName : relAttrHeader.keySet()) {
						msgBuffer.append("<Field Name=").append("\"").append(escapeXml(fieldName))
								.append("\"").append(">").append(escapeXml(relAttrHeader.get(fieldName)))
								.append("</Field> ");
					}
					msgBuffer.append("</ObjHeader> ");
					Map<String, String> dataMap = relAttrExtObj.getData();
					if (!dataMap.isEmpty()) {
						msgBuffer.append("<ObjData> ");
						Iterator dataIterator = dataMap.entrySet().iterator();
						while (dataIterator.hasNext()) {
							Map.Entry entry = (Map.Entry) dataIterator.next();
							msgBuffer.append("<Field Name=").append("\"")
									.append(escapeXml((String) entry.getKey())).append("\"")
									.append(">").append(escapeXml((String) entry.getValue()))
									.append("</Field> ");
						}
						msgBuffer.append("</ObjData> ");
					}
					msgBuffer.append("</MDSObject> ");
				}
				msgBuffer.append("</ObjData> ");
			}
			msgBuffer.append("</MDSObject> ");
		}
		return msgBuffer.toString();
	}

	/**
	 * Adds header and footer to the passed in message group.
	 * 
	 * @param groupMsg
	 * 						a String of multiple event messages
	 * @return
	 * 			groupMsg decorated with an XML header and footer
	 */
	public static String getGroupMessage(String groupMsg) {
		// Gives the same wrapping that getMessage adds when grouping is disabled, applied once
		// around MDSEvent fragments built with getMessage(true).
		String xmlMsg = "<?xml version=\"1.0\"?> <MDSBroadcast>"
				+ EvtMsgConstants.BROADCAST_HEADER;
		xmlMsg += groupMsg;
		xmlMsg += "</MDSBroadcast>";

		return xmlMsg;
	}
}
