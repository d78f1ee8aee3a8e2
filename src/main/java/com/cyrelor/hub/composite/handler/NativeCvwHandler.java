package com.cyrelor.hub.composite.handler;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.ServiceHandler;

import madison.mpi.ErrCode;
import madison.mpi.IxnType;

/**
 * Native implementation of ServiceHandler. Lets the engine apply the cvw to the response.
 * 
 * 
 */
public class NativeCvwHandler implements ServiceHandler {
	public static final String copyright = "Licensed Materials -- Property of IBM\n"
			+ "(c) Copyright IBM Corp. 2013, 2014\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * isInvokeNeeded - indicates if the service handler can service this transaction 
	 * @param ixnSvc 
	 *
	 * @return true  - can service this transation 
	 *         false - can not service this transaction 
	 */
	public boolean isInvokeNeeded (EngineLogicIxnSvc ixnSvc)
	{
		boolean status = false;
		
		
		// Serves only MEMGETHIST transactions that name a non-empty view.
		if ( ixnSvc.getViewName() != null && ixnSvc.getViewName().length() > 0 &&  
	     (ixnSvc.getIxnType() == IxnType.MEMGETHIST)
		){
			status = true;
		}

		return status;
	}
	
	/**
	 * invoke - process the transaction
	 * @param ixnSvc 
	 * 
	 * @return true once the view has been applied and the response decoded
	 * @throws Exception if the engine cannot apply the view
	 */
	public boolean invoke (EngineLogicIxnSvc ixnSvc) throws Exception
	{
		

		// The engine applies the view to the raw return message; if it cannot, the transaction
		// fails with an internal error.
		if (!ixnSvc.applyPostIxnCvw(ixnSvc.getRetMsgP(), ixnSvc.getViewName())) {
				throw new EngineLogicException(ixnSvc.getLocale(),
						ErrCode.EINTERNAL, 8025, new Object[0]);
		}
		// The rewritten message is decoded again so the service's decoded results reflect the
		// applied view.
		byte[] serverMsgBytes = ixnSvc.getMsgBytes(ixnSvc.getRetMsgP());
		ixnSvc.decodeServerIxn(serverMsgBytes, true);
		
		return true;
	}

}
