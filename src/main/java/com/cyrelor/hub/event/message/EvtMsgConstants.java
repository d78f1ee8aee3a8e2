package com.cyrelor.hub.event.message;

/**
 * Constants of the event message XML.
 */
public interface EvtMsgConstants {

	/** Written right after the opening MDSBroadcast tag, before the events. */
	String BROADCAST_HEADER = "<BroadcastHeader> <Source>MDS</Source> <Version>1.0</Version> </BroadcastHeader> ";
}
