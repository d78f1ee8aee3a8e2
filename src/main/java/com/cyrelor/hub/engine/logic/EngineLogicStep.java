/*
 * Lists eleven named engine-logic steps in declaration order, from user authentication to
 * post-handler callback execution.
 */
package com.cyrelor.hub.engine.logic;

public enum EngineLogicStep {
	doUserAuthentication, // 0
	doPreHandlerCallbackExecution,
	doClientMsgDecoding,
	doPrologExecution,
	doPreExecute, // 4
	doExecute, // 5
	doPostExecute,
	doEpilogExecution,
	doServerMsgEncoding,
	doPrePostHandlerExecution,
	doPostHandlerCallbackExecution;
}
