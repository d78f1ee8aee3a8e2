/*
 * Sends each event as a JMS text message over a connection that is opened and closed within one
 * publish call. addDestination only parses the destination args into a connection-factory JNDI
 * name and a queue JNDI name, stored per destination. publish resolves these through one JNDI
 * context shared by all instances and caches the looked-up queue connection factory by its JNDI
 * name. It then creates a connection, session and producer, sends, and closes all three. It
 * returns 0 on success, and 1 for an unknown destination, an unresolved factory or any send error.
 */
package com.cyrelor.hub.event.handler.jms;

import com.cyrelor.hub.event.handler.IEventHandler;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JMSEventHandler2 implements IEventHandler
{
	
	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final Log log = LogFactory.getLog( JMSEventHandler2.class );

	protected Map<String, JMSSender> m_publishers = new HashMap<String, JMSSender>();
	protected Map<String, String> m_properties = new HashMap<String, String>();

	public JMSEventHandler2() 
	{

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
		
		initializeJMS(destName, handlerArgs);
		
		if( log.isTraceEnabled() ) {
			log.trace( "End" );
		}	
	}


	/**
	 * Maps a destination name to a two-slot array: [0] is the connection factory JNDI name and [1]
	 * is the queue JNDI name. A slot stays null when its key is missing from the args.
	 */
	private Map<String, String[]> destinationMap = new HashMap<String, String[]>();
	/**
	 * Keyed by factory JNDI name, so destinations that share a factory reuse one lookup. Only
	 * objects that are QueueConnectionFactory instances get stored.
	 */
	private Map<String, QueueConnectionFactory> connectionFactoryInstances = new HashMap<String, QueueConnectionFactory>();

	private void initializeJMS(String destinationName, String destinationArgs)
	{
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );
		}	

		// args are '^'-separated key=value pairs: cfJNDI=<connection factory JNDI name>, qJNDI=<queue JNDI name>
		String[] connFactory_QueueName = new String[2];
		if (destinationArgs != null) 
		{
			String[] allTokens = destinationArgs.split("\\^");
			for (String arg : allTokens) 
			{
				// Splits on every '=', so only the text up to a second '=' is kept as the value.
				// Entries without '=' and unknown keys are ignored, and a repeated key keeps its
				// last value. Example: "cfJNDI=jms/cf^qJNDI=jms/q" yields ["jms/cf", "jms/q"].
				String[] tokens = arg.split("=");
				if (tokens.length > 1) 
				{
					if ("cfJNDI".equals(tokens[0])) 
					{
						connFactory_QueueName[0] = tokens[1];
					} 
					else if ("qJNDI".equals(tokens[0])) 
					{
						connFactory_QueueName[1] = tokens[1];
					}
				}
			}
		}
		destinationMap.put(destinationName, connFactory_QueueName);
		
		if( log.isTraceEnabled() ) {
			log.trace( "End" );
		}	
	}


	/**
	 * Static, so one context serves every instance. initInitialContext creates it lazily under the
	 * class lock.
	 */
	private static Context m_jndiContext = null;

	/**
	 * Returns true at once when a context exists. Otherwise it tries new InitialContext(), and on
	 * failure leaves the field null so a later call tries again.
	 */
	private static synchronized boolean initInitialContext()
	{
		if (m_jndiContext != null) {
			return true;
		}
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );
		}	
		boolean bRetCode = false;

        try 
        {
			m_jndiContext = new InitialContext();
			log.debug("Connect to JMS: new InitialContext OK");
			bRetCode = true;
		}
		catch (Exception jmse) 
		{
			log.error("Connect to JMS: " + jmse.getMessage(), jmse);
		}
		
		if( log.isTraceEnabled() ) {
			log.trace( "End" );
		}	
		return bRetCode;
	}



	public int publish(String destName, String msg) 
	{
		if( log.isTraceEnabled() ) 
		{
			log.trace( "Begin" );
		}	
		boolean bRetCode = true;
		if(destinationMap.containsKey(destName)) 
		{
			String jmsConnectionFactoryName = destinationMap.get(destName)[0];
			String jmsQueueName = destinationMap.get(destName)[1];
	
			// A failed lookup caches nothing, so the next publish that uses this factory name
			// repeats the JNDI lookup.
			if( !connectionFactoryInstances.containsKey(jmsConnectionFactoryName) ) 
			{
				// initialize InitialContext
				boolean bContextOK = initInitialContext();
	
				Object objCF = null;
				try {
					if (bContextOK) {
						objCF = m_jndiContext.lookup(jmsConnectionFactoryName);
					}
				} catch (NamingException e) {
					log.error("Exception: " + e.getMessage(), e);
				}
				log.debug("Connect to JMS:Object returned is:"+objCF);
	
				// instanceof is false for null, so a failed lookup or a non-queue object leaves
				// the factory uncached and the call returns 1.
				if( objCF instanceof javax.jms.QueueConnectionFactory) 
				{
					connectionFactoryInstances.put(jmsConnectionFactoryName, (QueueConnectionFactory) objCF);
				
				}
				log.debug("JMS Connection Factory:"+objCF);
			}
			QueueConnectionFactory jmsConnectionFactory = connectionFactoryInstances.get(jmsConnectionFactoryName);
				

			if( jmsConnectionFactory != null ) 
			{
				Connection jmsConnection = null;
				Queue jmsQueue =  null;
				Session jmsSession = null;
				MessageProducer jmsMessageProducer = null;
	
				try
				{
					jmsConnection = jmsConnectionFactory.createConnection();
					
					// The queue is looked up on every call. The context is non-null here because a
					// factory can only be cached after initInitialContext has succeeded.
					jmsQueue = (Queue) m_jndiContext.lookup(jmsQueueName);
					jmsSession = jmsConnection.createSession( false, Session.AUTO_ACKNOWLEDGE );
					jmsMessageProducer = jmsSession.createProducer(jmsQueue);
					jmsConnection.start();  
					log.debug("Connection to destination Q "+jmsQueueName+"-ok");
	
					TextMessage jmsTextMessage = jmsSession.createTextMessage();
					jmsTextMessage.setText(msg);
					log.debug("Sending Message: "+jmsTextMessage.getText());
	
					jmsMessageProducer.send(jmsTextMessage);
	
					String msgID  = jmsTextMessage.getJMSMessageID();
	
					log.info("Sent Message ID: "+msgID);
				}
				catch (Throwable e)
				{
					// Throwable is caught, so any failure during the send is reported as 1 instead
					// of propagating to the caller.
					bRetCode = false;
					log.error("Exception: " + e.getMessage(), e);
				}
				finally
				{
					// Closes producer, session and connection in that order, each in its own try,
					// so a failed close is logged without skipping the ones after it.
					if(jmsMessageProducer != null)
					{
						try 
						{
							jmsMessageProducer.close();
						} catch (JMSException e) 
						{
							log.error("Exception: " + e.getMessage(), e);
						}
					}
					jmsMessageProducer = null;
	
					if(jmsSession != null)
					{
						try 
						{
							jmsSession.close();
						} catch (JMSException e) 
						{
							log.error("Exception: " + e.getMessage(), e);
						}
					}
					jmsSession = null;
	
					if(jmsConnection != null)
					{
						try 
						{
							jmsConnection.close();
						} 
						catch (JMSException e) 
						{
							log.error("Exception: " + e.getMessage(), e);
						}
					}
					jmsConnection = null;
				}
			} else {
				bRetCode = false;
					
			}
		}
		else
		{
			bRetCode = false;
			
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

		if( log.isTraceEnabled() ) 
		{
			log.trace( "End" );
		}	
	}
}
