/*
 * Gives a Context whose request and reply traffic goes straight to an Engine in the same process
 * instead of over a socket. The constructor fixes the authenticated login and groups through the
 * parent's setAuthUsr with an empty password, after which every public setAuthUsr overload throws.
 * createMpiNet supplies an MpiNetRR whose doSendRecv serializes the outgoing message, hands it to
 * engine.execute with the stored login and groups, and decodes the reply into recvMsg. A context
 * built with a nonzero ctxP is refused any send.
 */
package com.cyrelor.hub.engine.context;

import com.cyrelor.hub.engine.Engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

import madison.mpi.Context;
import madison.mpi.ErrCode;
import madison.mpi.GrpHead;
import madison.mpi.MpiNetRR;
import madison.mpi.Msg;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Special context implementation which passes messages directly to the
 * Engine without sockets
 *
 */
public class EngineContext extends MetadataContext {
		
		public final static String copyright = "Licensed Materials -- Property of IBM\n" +
		"(c) Copyright IBM Corp. 2013, 2014\n" +
		"US Government Users Restricted Rights - Use, duplication " +
		"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
		
    private static final Log log = LogFactory.getLog( EngineContext.class );
    
    /**
     * Engine Reference
     */
    private Engine engine;

    /**
     * Engine ctxP Reference
     */
    private long ctxP = 0;
    
    /**
     * Uses ctxP 0, the only value for which doSendRecv forwards messages to the engine.
     */
    public EngineContext (String authUsrLogin, String[] authUsrGroups, Engine engine) {
    	this(authUsrLogin, authUsrGroups, engine, 0);
    }
    
    /**
     * Calls the parent's three-argument setAuthUsr through super because this class overrides it
     * to throw; ctxP is kept for getCtxP and, when nonzero, blocks doSendRecv.
     */
    public EngineContext (String authUsrLogin, String[] authUsrGroups, Engine engine, long ctxP) {
        // call super's constructor to get empty context
    	super();
    	// now set the auth user and usr groups
    	super.setAuthUsr(authUsrLogin, "", authUsrGroups);
        // set the engine reference
        this.engine = engine;
        this.ctxP = ctxP;
    }

    // the authenticated user is fixed at construction and cannot be changed
    public boolean setAuthUsr(UsrHead authUsr) {
    	throw new UnsupportedOperationException();
    }

    public boolean setAuthUsr(UsrHead authUsr, GrpHead[] authGrps) {
    	throw new UnsupportedOperationException();
    }

    public boolean setAuthUsr(String authUsrLogin, String usrPass) {
    	throw new UnsupportedOperationException();
    }
    
    @Override
    public boolean setAuthUsr(String authUsrLogin, String usrPass,
        String[] authUsrGroups) {
    	throw new UnsupportedOperationException();
  	}

		@Override
		protected MpiNetRR createMpiNet(String server, int port, Properties options, int stkSize, String authUsrLogin, String usrPass) {
			
			// The server, port, options, stack size and credentials passed in are ignored; the
			// transport is built with nulls and zeros because connect never opens a network link.
			return new MpiNetRR(null, 0, null, 0, null, null) {

	        @Override
	        public synchronized boolean connect() {
	            setConnected(true);
	            return true;
	        }
	
	        @Override
	        public synchronized void disconnect() {
	            // After this, doSendRecv returns ECOMM for every call, because it checks the
	            // connected flag first.
	            if (isConnected()) {
	                setConnected(false);
	            }
	        }
					
					@Override
		      public synchronized ErrCode doSendRecv (Msg sendMsg, Msg recvMsg, int timeOut, Context ctx) {
		          
		          if( !isConnected() ) {
		              log.error("Context is not valid after disconnect");
		              return ErrCode.ECOMM;
		          }
		          // a context bound to an existing ctxP cannot send messages itself
		          if( ctxP != 0 ) {
		          	  log.error("Context created with existing ctxP cannot doSendRecv");
		              return ErrCode.ECOMM;
		          }
		          
		          ByteArrayOutputStream baos = null;
		          DataInputStream is = null;

		          try {
		              // The buffer starts at the message size plus 12 bytes; ByteArrayOutputStream
		              // grows if send writes more.
		              baos = new ByteArrayOutputStream(sendMsg.getSize() + 12);
		              sendMsg.send(new DataOutputStream(baos));
		              // The login and groups come from construction, since setAuthUsr cannot
		              // change them afterwards.
		              byte[] ret = engine.execute(getAuthUsrLogin(), getAuthUsrGroups(), baos.toByteArray());
		              
		              // An empty reply is reported as EINVAL and recvMsg is left untouched.
		              if (ret.length == 0) {
		                  return ErrCode.EINVAL;
		              }
		              is = new DataInputStream(new ByteArrayInputStream(ret));
		              recvMsg.recv(is);
		          } catch (IOException e) {
		              // Any IOException while writing the request or reading the reply is reported
		              // as EINVAL rather than propagated.
		              return ErrCode.EINVAL;
		          } finally {
		              // Close failures are ignored; both streams wrap in-memory arrays, so closing
		              // releases no outside resource.
		              try {if (is != null) is.close();}catch (IOException ignore){}
		              try {if (baos != null) baos.close();}catch (IOException ignore){}
		          }
		          
		          return ErrCode.OK;
	        }
	    };
		}

		public Engine getEngine() {
			return engine;
		}

		/**
		 * Returns 0 for contexts made with the three-argument constructor.
		 */
		public long getCtxP() {
			return ctxP;
		}
    
}
