package com.cyrelor.hub.engine.logic;

import com.cyrelor.orm.exception.PersistenceException;
import java.util.Locale;
import madison.mpi.IxnType;

/**
 * The logic that runs one interaction type.
 */
public interface EngineLogic {

    /** The interaction type whose logic actually serves the interaction, or null for NATIVE. */
    IxnType getDelegateIxnType(EngineLogicIxnSvc ixnSvc);

    boolean isTimerEnabled();

    boolean isAuditEnabled();

    /** Runs the interaction; called inside the transaction boundary. */
    void execute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException;

    /** Turns a failed commit into the interaction's error. */
    void handleCommitException(PersistenceException e, Locale locale) throws EngineLogicException;
}
