/*
 * Sends the linked ENTIQUE row and the collected handler data back through the native engine as a
 * RELLINKER client interaction, but only when the link data asks for handler data. Every failure
 * is logged, not thrown, so the caller's result is unaffected. The native message and the context
 * are released in finally whether or not the call succeeded.
 */
package com.cyrelor.hub.relationship.handler;

import com.cyrelor.hub.engine.context.MetadataContext;
import com.cyrelor.hub.engine.service.BaseIxnSvcExt;
import com.cyrelor.hub.relationship.RelLinkerData;
import com.cyrelor.hub.system.MPIJNI;

import madison.mpi.Context;
import madison.mpi.IxnType;
import madison.mpi.MemRowList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PostCallbackLogicImpl implements PostCallbackLogic {
	
    public final static String copyright =
        "Licensed Materials -- Property of Northwind Software\n" +
        "(c) Copyright Northwind Software 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "+
        "GSA ADP Schedule Contract with Northwind Software.";

	private static final Log log = LogFactory.getLog(PostCallbackLogicImpl.class);
	
	@Override
	/**
	 * Execute the RelLinker for client callbacks. 
	 * @param relLinkerData - bean of data collected during the RelLinker execution itself.
	 */
	public void executePostRelLinkerCallback (RelLinkerData relLinkerData){
		// When no handler data is to be collected, nothing is created and the method returns at
		// once.
		if ( relLinkerData.collectHandlerData() ){
			BaseIxnSvcExt ixnSvc = null;
			Context ctx = null;
			MemRowList memRowList = null;
			// Zero marks "no native message allocated", which finally checks before destroying it.
			long msgP = 0L;
			try {
				//call back execution
                ctx = new MetadataContext();
                ixnSvc = new BaseIxnSvcExt(ctx, IxnType.RELLINKER);				
                ixnSvc.setEntType(relLinkerData.getEntityType());
                
			        memRowList = new MemRowList();
			        ixnSvc.setInpMemRowList(memRowList);
			        // The callback input holds exactly one row: the ENTIQUE that was linked.
			        memRowList.addRow(relLinkerData.getEntIque());

				//Set the argsExtIfc           
                ixnSvc.setArgsExt(relLinkerData.getHandlerRowBeanData());

				// A zero handle means allocation failed; finally then has nothing to destroy.
				msgP = MPIJNI.initMsg();
				if (msgP == 0L) {
	                throw new Exception("initMsg()");
				}

				// fill the msg with the input data in message:
				byte[] inMsgByteArray = ixnSvc.encodeClientIxn();
				// Each false native result becomes an exception named after its step. The catch
				// logs only that message, without a stack trace.
				if (!MPIJNI.setMsgBytes(msgP, inMsgByteArray)) {
	                throw new Exception("setMsgBytes()");
				}

				// call the interaction:
				if (!MPIJNI.executeEntMngHandler(relLinkerData.getCtxP(), msgP)) {
	                throw new Exception("executeEntMngHandler()");
				}

			} catch (Exception e) {
				log.error("RelLinker callout failure in native method [" + e.getMessage() + "]");
			} catch (Throwable t) {
				log.error("Unable to execute RelLinker callout.", t);
			} finally {
				// Releases the native message and disconnects the context even when encoding or
				// the native call failed.
				if (msgP != 0) {
					MPIJNI.destroyMsg(msgP);
				}
				if (ctx != null) {
					ctx.disconnect();
				}
			} // finally
			
		} // if data is to be collected from Handler(s)		
	} // executePostRelLinkerCallback


} // PostCallbackLogicImpl
