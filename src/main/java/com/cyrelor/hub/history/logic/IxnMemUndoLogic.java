/*
 * Undoes the work recorded under one audit record number. doExecute reads a Long audRecno from the
 * interaction arguments and rejects null with error 8600. It then passes the audRecno, wrapped
 * with the interaction in EngineLogicData, to the injected UndoMemberService, without checking
 * which transaction type produced it.
 */
package com.cyrelor.hub.history.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;

import madison.mpi.ErrCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service handler for invoking the Service Orchestration Engine to undo the
 * work done for a specific audRecno.  Configure for: MEMUNDO.
 */
public class IxnMemUndoLogic extends IxnBaseLogic {

    public static final String copyright = "Licensed Materials -- Property of IBM\n"
            + "(c) Copyright IBM Corp. 2013, 2014\n"
            +
                "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final Log log = LogFactory.getLog(IxnMemUndoLogic.class);

    /**
     * Must be injected through the setter before doExecute runs, because it is called without a
     * null check.
     */
    private UndoMemberService undoService;

    public UndoMemberService getUndoService() {
        return undoService;
    }

    public void setUndoService(final UndoMemberService undoService) {
        this.undoService = undoService;
    }

    protected void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // get the args object
        Long audRecno = (Long) ixnSvc.getArgsExt();
        // A missing argument is reported as error 8600 with "<null>" as its parameter.
        if (audRecno == null) {
            log.error("Unable to execute MEMUNDO with null audRecno.");
            throw new EngineLogicException(
                ixnSvc.getLocale(),
                ErrCode.EINVAL,
                8600,
                new Object[] { "<null>" });
        }

        // delegate to undo logic
        ServiceData serviceData = new EngineLogicData(ixnSvc);
        undoService.undo(
            audRecno,
            serviceData);

        // set perf info
        if (isTimerEnabled()) {
            // Timing data records the audRecno, for example "MEMUNDO audRecno=42".
            ixnSvc.setTimerData(new StringBuilder("MEMUNDO audRecno=")
                .append(audRecno)
                .toString());
        }
    }

    /**
     * Returns true, so the undo is recorded in the audit log.
     */
    protected boolean doLogAudit() {
        return true;
    }

}
