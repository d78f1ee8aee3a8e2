package com.cyrelor.hub.engine.logic;

/**
 * Post-processing of an interaction's reply (for example a composite view).
 */
public interface ServiceHandler {

    boolean isInvokeNeeded(EngineLogicIxnSvc ixnSvc);

    /** Processes the interaction; true if the reply was changed. */
    boolean invoke(EngineLogicIxnSvc ixnSvc) throws Exception;
}
