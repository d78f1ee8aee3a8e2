/*
 * Routes event text to JMS queues through one JMSSender per destination name. addDestination
 * creates or reconfigures the sender for a name. publish sets up the shared JNDI context in
 * JMSSender if needed, connects the sender on first use, sends, and returns 0 on success or 1 on
 * any failure. shutdown disconnects every sender, then clears the class-wide running flag that
 * JMSSender's send retry loop checks.
 */
package com.cyrelor.hub.event.handler.jms;

import com.cyrelor.hub.event.handler.IEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JMSEventHandler implements IEventHandler
{
	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final Log log = LogFactory.getLog( JMSEventHandler.class );

	private String m_args = null;

	/**
	 * Filled by addDestination. If publish gets a name that was never added, it logs an error and
	 * returns 1.
	 */
	protected Map<String, JMSSender> m_publishers = new HashMap<String, JMSSender>();
	protected Map<String, String> m_properties = new HashMap<String, String>();

	public JMSEventHandler() {

	}




	public void init() {
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );
		}	

		if( log.isTraceEnabled() ) {
			log.trace( "End" );
		}	
	}



	public void addDestination(String destName, String handlerArgs) {
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );
		}	

		JMSSender pubObj = m_publishers.get(destName);
		if (pubObj == null) {
			pubObj = new JMSSender();
			if (pubObj != null) {
				m_publishers.put(destName,pubObj);
			}
		} 
		// This also runs for a reused sender. JMSSender.init returns early when the args equal its
		// current ones and disconnects first when they differ, so re-adding a name with new args
		// makes the next publish reconnect.
		pubObj.init(destName, handlerArgs);
		
		if( log.isTraceEnabled() ) {
			log.trace( "End" );
		}	
	}



	public int publish(String destName, String msg) 
	{
		if( log.isTraceEnabled() ) 
		{
			log.trace( "Begin" );
		}	
		boolean bRetCode = true;

		try
		{
			// get the JMSSender for this destination
			JMSSender pubObj = m_publishers.get(destName);
			if (pubObj != null) {
				if (!JMSSender.isInitialized()) {
					bRetCode = JMSSender.initializeSenderClass(m_properties);
				}
				if (bRetCode) {
					// Connects only when the sender's connection field is null. A failed connect
					// returns 1, and the next publish tries again.
					if (!pubObj.isConnected()) {
						bRetCode = pubObj.connectToDestination();
					}	
					if (bRetCode) {
						bRetCode = pubObj.publish(msg);
					}	
				}	
			} else {
				bRetCode = false;
				log.error("destination-" + destName + " is not added as a destination.");
			}
		}
		catch (Exception ex)
		{
			bRetCode = false;	
			log.error("Exception: " + ex.getMessage(), ex);
		}
		if( log.isTraceEnabled() ) 
		{
			log.trace( "End" );
		}	

		return (bRetCode ? 0 : 1);
	}


	public void shutdown()
	{
		if( log.isTraceEnabled() ) 
		{
			log.trace( "Begin" );
		}	

		for (JMSSender pubObj: m_publishers.values())
		{
			// disconnect from the JMS destination
			pubObj.disconnect();
		}	
		// The flag is static and shared by all senders. After this call, every sendMsgToJMSQ call
		// returns false without trying.
		JMSSender.stopRunning();		

		if( log.isTraceEnabled() ) 
		{
			log.trace( "End" );
		}	
	}
}
