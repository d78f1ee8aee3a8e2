package com.cyrelor.hub.event.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Object tree of one event message: filled by EvtMsg, written out by XmlEvtMsg. The parts are
 * inner classes created through this object ({@code evtMsgObj.new EventObj()}).
 */
public class EvtMsgObj {

	EventObj eventObj;
	EntityObj entity;
	MemberObj member;
	TaskObj task;
	ViewObj view;
	ArrayList<RelationshipObj> relationshipList;
	/** "srcCode:memIdnum" to the member's previous entRecno; never null. */
	HashMap<String, Long> m_prevEntRecnoMap = new HashMap<String, Long>();

	/** A null map is taken as empty. */
	public void setPrevEntRecnoMap(HashMap<String, Long> prevEntRecnoMap) {
		m_prevEntRecnoMap = prevEntRecnoMap != null ? prevEntRecnoMap : new HashMap<String, Long>();
	}

	/** The event header values, all as text. */
	public class EventObj {
		private String entityType, evtType, evtCreateDateTime, triggerId, triggerMemRecno,
				triggerAudRecno, triggerUserName, triggerEvtWrkCode, triggerEvtLabel, msgCheckSum;

		public String getEntityType() { return entityType; }
		public void setEntityType(String s) { entityType = s; }
		public String getEvtType() { return evtType; }
		public void setEvtType(String s) { evtType = s; }
		public String getEvtCreateDateTime() { return evtCreateDateTime; }
		public void setEvtCreateDateTime(String s) { evtCreateDateTime = s; }
		public String getTriggerId() { return triggerId; }
		public void setTriggerId(String s) { triggerId = s; }
		public String getTriggerMemRecno() { return triggerMemRecno; }
		public void setTriggerMemRecno(String s) { triggerMemRecno = s; }
		public String getTriggerAudRecno() { return triggerAudRecno; }
		public void setTriggerAudRecno(String s) { triggerAudRecno = s; }
		public String getTriggerUserName() { return triggerUserName; }
		public void setTriggerUserName(String s) { triggerUserName = s; }
		public String getTriggerEvtWrkCode() { return triggerEvtWrkCode; }
		public void setTriggerEvtWrkCode(String s) { triggerEvtWrkCode = s; }
		public String getTriggerEvtLabel() { return triggerEvtLabel; }
		public void setTriggerEvtLabel(String s) { triggerEvtLabel = s; }
		public String getMsgCheckSum() { return msgCheckSum; }
		public void setMsgCheckSum(String s) { msgCheckSum = s; }
	}

	/** An object with an ordered header of named values. */
	public class HeaderObj {
		private LinkedHashMap<String, String> header;

		public LinkedHashMap<String, String> getHeader() { return header; }
		public void setHeader(LinkedHashMap<String, String> header) { this.header = header; }
	}

	/** Entity header plus the "srcCode:memIdnum" ids of its members. */
	public class EntityObj extends HeaderObj {
		private ArrayList<String> memIdList;

		public ArrayList<String> getMemIdList() { return memIdList; }
		public void setMemIdList(ArrayList<String> memIdList) { this.memIdList = memIdList; }
	}

	public class MemberObj extends HeaderObj {
	}

	/** Task header, the ids of its members and its notes. */
	public class TaskObj extends EntityObj {
		private ArrayList<String> tskNotes;

		public ArrayList<String> getTskNotes() { return tskNotes; }
		public void setTskNotes(ArrayList<String> tskNotes) { this.tskNotes = tskNotes; }
	}

	/** Composite-view header and its attribute rows. */
	public class ViewObj extends HeaderObj {
		private ArrayList<AttributeObj> attributes = new ArrayList<AttributeObj>();

		public ArrayList<AttributeObj> getAttributes() { return attributes; }
		public void setAttributes(ArrayList<AttributeObj> attributes) { this.attributes = attributes; }
	}

	/** One attribute row: header and field data. */
	public class AttributeObj extends HeaderObj {
		private LinkedHashMap<String, String> data;

		public LinkedHashMap<String, String> getData() { return data; }
		public void setData(LinkedHashMap<String, String> data) { this.data = data; }
	}

	/** One relationship link with its attribute data. */
	public class RelationshipObj extends EvtRelationship {
		public RelationshipObj(EvtRelLinkExt relLinkExt) {
			super(relLinkExt);
		}

		public void setRelationshipHeader() {
			populateRelationshipHeader();
		}

		public void processRelationshipData() {
			processRelationship();
		}
	}
}
