/*
 * Provides a Context that takes its metadata from the shared Meta instance and never exchanges
 * messages. The constructor hands Context nulls and zeros, populateMetaContext fills m_metaCtx
 * from Meta.getInstance(), and createMpiNet returns a transport whose doSendRecv fails with ECOMM
 * on every call. EngineContext extends this class, keeping the metadata behaviour and replacing
 * the transport with one that forwards to an Engine.
 */
package com.cyrelor.hub.engine.context;

import java.util.Properties;

import madison.mpi.Context;
import madison.mpi.ErrCode;
import madison.mpi.Meta;
import madison.mpi.MpiNetRR;
import madison.mpi.Msg;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Special context implementation which provides metadata
 * but cannot send or receive messages.
 *
 */
public class MetadataContext extends Context {
		
		public final static String copyright = "Licensed Materials -- Property of IBM\n" +
		"(c) Copyright IBM Corp. 2013, 2014\n" +
		"US Government Users Restricted Rights - Use, duplication " +
		"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
		
    private static final Log log = LogFactory.getLog( MetadataContext.class );
    
    public MetadataContext () {
        // call super's constructor to get empty context
        super(null, 0, null, null, null, 0);
    }
    
    @Override
    protected synchronized void populateMetaContext() {
        // Metadata comes from Meta.getInstance() rather than from a server request.
        m_metaCtx = Meta.getInstance();
    }
    
    @Override
    protected MpiNetRR createMpiNet(String server, int port, Properties options, int stkSize, String authUsrLogin, String usrPass) {
			
			return new MpiNetRR(null, 0, null, 0, null, null) {

            @Override
            public synchronized boolean connect() {
                // Connecting does no I/O and always succeeds, so callers only see a failure when
                // they try to send.
                setConnected(true);
                return true;
            }
    
            @Override
            public synchronized void disconnect() {
                if (isConnected()) {
                    setConnected(false);
                }
            }
						
						@Override
			      public synchronized ErrCode doSendRecv (Msg sendMsg, Msg recvMsg, int timeOut, Context ctx) {
			          
			          // Both branches return ECOMM; only the logged message tells a disconnected
			          // context apart from a connected one.
			          if( !isConnected() ) {
			              log.error("Context is not valid after disconnect");
			              return ErrCode.ECOMM;
			          }
			          // This Context does not send/recv messages, only useful for metadata
			          log.error("Context is not valid to send/recv messages");
			          return ErrCode.ECOMM;
            }
        };
    }
}
