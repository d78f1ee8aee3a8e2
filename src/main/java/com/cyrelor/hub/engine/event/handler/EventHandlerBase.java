/*
 * Gives each event handler subclass a shared engine reference, set through init(Engine) before the
 * handler's own no-argument init() runs.
 */
package com.cyrelor.hub.engine.event.handler;

import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.event.handler.IEventHandler;

public abstract class EventHandlerBase implements IEventHandler {
	
	public static final String copyright = "Licensed Materials -- Property of IBM\n"
			+ "(c) Copyright IBM Corp. 2019" + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	protected Engine m_engine = null;

	/**
	 * Initialize the event handler.
	 * 
	 * @param engine {@link Engine} used by this handler
	 */
	public void init( Engine engine ) {
		m_engine = engine;
		
		// m_engine is assigned first, so the no-argument init() can already use the engine.
		init();
		
	}
	
}
