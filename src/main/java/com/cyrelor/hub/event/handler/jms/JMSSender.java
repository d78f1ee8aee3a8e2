/*
 * Represents one JMS queue destination. It holds the factory and queue JNDI names parsed from the
 * args, plus a connection, session and producer kept open between sends. The JNDI context and the
 * running flag are static and shared by every instance. initializeSenderClass must create the
 * context before connectToDestination can succeed. sendMsgToJMSQ retries a failed send, with
 * reConnect pausing and rebuilding the connection between tries, until a send works or stopRunning
 * clears the flag.
 */
package com.cyrelor.hub.event.handler.jms;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JMSSender {

	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final Log log = LogFactory.getLog(JMSSender.class);

    /**
     * Shared by all senders. Only initializeSenderClass sets it, and nothing clears it, so
     * isInitialized just tests it for null.
     */
    protected static Context m_jndiContext = null;
	protected QueueConnectionFactory jmsConFactory = null;

	/**
	 * Cleared by stopRunning and never set back to true, so after a stop every send returns false
	 * at once.
	 */
	protected static boolean m_bRunning = true;

	private String destName;  
	public void setDestName( String destName  ){
		this.destName = destName;
	}
	public String getDestName(){
		return destName;
	}

	private String jmsQName;  
	public void setJmsQName( String jmsQName  ){
		this.jmsQName = jmsQName;
	}
	public String getJmsQName(){
		return jmsQName;
	}
	private String destinationArgs;
	private String conFactoryName = null;  
	
	protected MessageProducer msgProducer=null;
	
	/**
	 * isConnected checks only this field.
	 */
	protected Connection jmsQConnection = null;
	protected Session jmsSession = null;
	protected Queue jmsQueue = null;


	/**
	 * If the args equal the last ones, the method returns early and leaves destName unchanged.
	 * Different non-null args cause a disconnect first. Null args update destName but keep the
	 * previous factory and queue names, because the parse loop is skipped and neither field is
	 * reset.
	 */
	public void init(String dName,  String handlerArgs) {
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );
		}
		
		if (handlerArgs != null) {
			if (handlerArgs.equals(destinationArgs)) {
				return;
			} else {
				if (isConnected()) {  // if it is connected to JMS 
					disconnect();  // disconnect from JMS
				}
			}
		}
		destName = dName;
		destinationArgs = handlerArgs;	
		if (destinationArgs != null) {
			String [] allTokens = destinationArgs.split("\\^");
		
			for (String arg: allTokens) {
				// "cfJNDI=jms/cf^qJNDI=jms/q" sets conFactoryName to "jms/cf" and jmsQName to
				// "jms/q". Any text after a second '=' in an entry is dropped.
				String [] tokens = arg.split("=");
				if (tokens.length > 1) {
					if ("cfJNDI".equals(tokens[0])) {
						conFactoryName = tokens[1];
					} else if ("qJNDI".equals(tokens[0])) {
						jmsQName = tokens[1];
					}
				}
			}
		}
		if( log.isTraceEnabled() ) {
			log.trace("End");
		}
	}

	public JMSSender () 
	{
	}

	public boolean isConnected () {
		if (jmsQConnection != null) {
			return true;
		}
		return false;
	}


	public boolean publish(String msg) {

		return sendMsgToJMSQ (msg);
	}


	/**
	 * Returns true at once when already connected. Otherwise it needs a non-empty factory name and
	 * the static context. A null context, a failed lookup or cast, or a JMS error is caught and
	 * gives false.
	 */
	public boolean connectToDestination(){
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );
		}

		if (isConnected()) {
			return true;
		}

		boolean bRetCode=false; 

		try{

			if (conFactoryName != null && (!conFactoryName.isEmpty())) {

				Object objCF = m_jndiContext.lookup(conFactoryName); 
	            	    log.info("Connect to JMS:Object returned is:"+objCF);


    	     	     	 jmsConFactory = (QueueConnectionFactory) objCF;
    	     	     	 log.info("conFactory:"+jmsConFactory);

	            	    log.info("getConnectionFactory():"+conFactoryName+" - ok");


   			Object objC = null; 
			objC = jmsConFactory.createConnection();
	

			jmsQConnection = (Connection) objC;


               	     	jmsQueue = (Queue) m_jndiContext.lookup(jmsQName);

                 jmsSession = jmsQConnection.createSession( false, Session.AUTO_ACKNOWLEDGE );
                 msgProducer = jmsSession .createProducer(jmsQueue);

                 // The connection is started only after the session and producer exist. bRetCode
                 // becomes true only if every step before it succeeded.
                 jmsQConnection.start();
	            log.info("Connection to destination Q "+jmsQName+"-ok");

		      bRetCode=true;		

			} else {
	        		log.error("getConnectionFactory(): conFactoryName is null or empty");		
			}
	    	} catch (SecurityException e) { 
        		log.error("Connect to JMS: SecurityException:"+e.getMessage(), e);
    		} catch (IllegalArgumentException e) { 
        		log.error("Connect to JMS: IllegalArgumentException:"+e.getMessage(), e);
		} catch (Exception jmse) {
            		log.error("Connect to JMS: Exception: "+jmse.getMessage(), jmse);
			jmse.printStackTrace();
		}

		if( log.isTraceEnabled() ) {
			log.trace( "End" );
		}

		return bRetCode;
	}


	public boolean sendMsgToJMSQ(String msg) {
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );
		}

		boolean bRetCode=false;

		// retry, reconnecting after each failure, until sent or the sender is stopped
    		while(isRunning()) {
			try {

				TextMessage mdmTextMsg = jmsSession.createTextMessage(); 
				mdmTextMsg.setText(msg);

				log.debug("Sending Message: "+mdmTextMsg.getText());

				msgProducer.send(mdmTextMsg);
			
				String msgID = mdmTextMsg.getJMSMessageID();  

				log.info("Sent Message ID: "+msgID);

				// A successful send returns from inside the loop. The trailing return is reached
				// only after the flag is cleared, and then gives false.
				return true;

			} catch (Exception e) {
				bRetCode=false;
				log.warn("Exception: "+ e.getMessage(), e);
				// After a failed reconnect jmsSession is null, so the next try throws at once and
				// triggers another 15-second pause. Retries continue this way until a reconnect
				// works or stopRunning is called.
				reConnect();
			}
		}
		if( log.isTraceEnabled() ) {
			log.trace( "End" );
		}

		return bRetCode;
	}



	public void disconnect() {
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );
		}
		// Does nothing unless a session or connection exists. The connection is stopped before it is closed.
		if (jmsSession != null || jmsQConnection != null) {
			try {
				// If a close throws, the fields after it are not nulled and the error is only
				// logged.
				if (jmsSession != null) {
					jmsSession.close();
				}
				jmsSession = null;	
				jmsQueue = null;
				if (jmsQConnection != null) {
					jmsQConnection.stop();
					jmsQConnection.close();
				}
				jmsQConnection = null;
            		} catch (JMSException jex) {
                		log.error("disconnect: "+jex.getMessage(), jex);
	
			} catch (Exception ex) {
				log.error("disconnect: "+ ex.getMessage(), ex);
			}
		}
		if( log.isTraceEnabled() ) {
			log.trace( "End" );
		}

		return;
	}


	public void reConnect()
	{
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );}
		

   		try {
			// Waits 15000 ms (15 seconds) before each rebuild. An interrupt here lands in the
			// generic catch, which nulls the fields without reconnecting.
			Thread.sleep(15000);
			if (jmsSession != null) {  // close previous connect
				try {
					jmsSession.close();
				} catch (Exception sex) {
					log.warn("Exception: " + sex.getMessage(), sex);
				}
				jmsSession = null;
			}
			jmsQueue = null;
			if (jmsQConnection != null) {
				try {
					jmsQConnection.stop();
				} catch (Exception sex) {
					log.warn("Exception: " + sex.getMessage(), sex);
				}
				jmsQConnection.close();
			}
			jmsQConnection = null;
            		// The result is ignored; sendMsgToJMSQ learns whether it worked on its next
            		// try.
            		connectToDestination();

        	} catch(JMSException jex) {

			// Nulling these makes isConnected report false, so the next attempt rebuilds from
			// scratch.
			jmsQConnection = null;
			jmsSession = null;
			jmsQueue = null;

            		log.warn("JMSException: " + jex.getMessage(),  jex);
        	} catch(Exception ex) {

				jmsQConnection = null;
				jmsSession = null;
				jmsQueue = null;

            			log.warn("Exception: " + ex.getMessage(), ex);
        	}

		if( log.isTraceEnabled() ) {
			log.trace("End");
		}

		return;
	}



    	public static synchronized boolean isRunning() {
        	return m_bRunning;
    	}

    	public static synchronized void stopRunning() {
        	m_bRunning = false;
    	}

	public static synchronized boolean isInitialized(){
		return (m_jndiContext != null); 
	}

	/**
	 * Returns true at once if the context exists. Otherwise it builds a new InitialContext(), and
	 * on failure leaves the context null so the next publish tries again.
	 */
	public static synchronized boolean initializeSenderClass(Map<String, String>props)
	{
		if( log.isTraceEnabled() ) {
			log.trace( "Begin" );
		}	

		if (m_jndiContext != null) {
			return true;
		}

		boolean bRetCode=false;
		try {
			m_jndiContext = new InitialContext();
			log.info("Connect to JMS: new InitialContext OK");
			bRetCode=true;
	    	} catch (SecurityException e) { 
        		log.error("Connect to JMS: SecurityException:"+e.getMessage(), e);
    		} catch (IllegalArgumentException e) { 
        		log.error("Connect to JMS: IllegalArgumentException:"+e.getMessage(), e);
    		} catch (Exception jmse) {
            		log.error("Connect to JMS: Exception: "+jmse.getMessage(), jmse);
		}

		if( log.isTraceEnabled() ) {
			log.trace( "End" );
		}	
		return bRetCode;
	}
}
