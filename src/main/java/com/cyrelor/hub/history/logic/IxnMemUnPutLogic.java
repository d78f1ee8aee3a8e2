package com.cyrelor.hub.history.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;
import com.cyrelor.orm.executor.AudHeadExecutor;

import madison.mpi.AudHead;
import madison.mpi.ErrCode;
import madison.mpi.IxnType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service handler for invoking the Service Orchestration Engine to undo the
 * work for a MEMPUT transaction.  Configure for MEMUNPUT.
 * 
 * The audRecno must belong to one of the IxnTypes MEMPUT, MEMPUTBULK or
 * MEMPUTQUAL; the undo itself is delegated to the undo service.
 */
public class IxnMemUnPutLogic extends IxnBaseLogic {

    private static Log log = LogFactory.getLog(IxnMemUnPutLogic.class);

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
        // A null audRecno is rejected with the same error code as an invalid one, reporting
        // "<null>".
        if (audRecno == null) {
            log.error("Unable to execute MEMUNPUT with null audRecno.");
            throw new EngineLogicException(
                ixnSvc.getLocale(), 
                ErrCode.EINVAL, 
                8600, 
                new Object[] { "<null>" });
        }
        
        // look up the AUDHEAD bean for the audRecno
        AudHead audHead = new AudHead();
        audHead.setAudRecno(audRecno);
        // The AUDHEAD row is read by audRecno to learn which transaction type wrote it.
        audHead = this.getPersistenceExecutor(AudHeadExecutor.class).get(audHead);
        if( audHead == null) {
            log.error(new StringBuilder("No AUDHEAD record found for audRecno=")
                .append(audRecno)
                .toString());
            throw new EngineLogicException(
                ixnSvc.getLocale(), 
                ErrCode.EINVAL, 
                8600, 
                new Object[] { audRecno });
        }
        
        // Only work written by MEMPUT, MEMPUTBULK or MEMPUTQUAL may be undone here; any other type
        // fails with 8664.
        IxnType ixnType = IxnType.fromInt(audHead.getIxnRecno());
        if(IxnType.MEMPUT.equals(ixnType) || 
            IxnType.MEMPUTBULK.equals(ixnType) || 
            IxnType.MEMPUTQUAL.equals(ixnType)){
            // delegate to undo logic
            ServiceData serviceData = new EngineLogicData(ixnSvc);
            // undoService must have been injected through setUndoService before execution.
            undoService.undo(audRecno, serviceData);
        }else{
            throw new EngineLogicException(
                ixnSvc.getLocale(), 
                ErrCode.EINVAL, 
                8664, 
                new Object[] { audRecno });
        }
        
        // set perf info
        if (isTimerEnabled()) {
            ixnSvc.setTimerData(new StringBuilder("MEMUNPUT audRecno=")
                .append(audRecno)
                .toString());
        }
    }
    
    /**
     * @return true
     */
    protected boolean doLogAudit() {
        // Every MEMUNPUT is audited.
        return true;
    }

}
