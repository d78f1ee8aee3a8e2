package com.cyrelor.hub.event.message;

import madison.mpi.EvtDest;

/**
 * Event message in the BPM format: the XML event, unchanged, as character data of a BPMEvent
 * element that names the destination.
 */
public class BPMEvtMsg {

	private final String m_xmlMsg;
	private final EvtDest m_evtDest;

	public BPMEvtMsg(String xmlMsg, EvtDest evtDest) {
		m_xmlMsg = xmlMsg;
		m_evtDest = evtDest;
	}

	/** The XML event escapes '>' in its values, so it cannot hold a CDATA end. */
	public String getMessage() {
		String dest = m_evtDest == null || m_evtDest.getEvtDestName() == null ? ""
				: m_evtDest.getEvtDestName().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		return "<?xml version=\"1.0\"?> <BPMEvent destination=\"" + dest + "\"> <![CDATA["
				+ m_xmlMsg + "]]> </BPMEvent>";
	}
}
