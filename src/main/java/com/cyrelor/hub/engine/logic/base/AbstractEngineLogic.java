package com.cyrelor.hub.engine.logic.base;

import com.ibm.mdm.mds.log.AuditLog;
import com.ibm.mdm.mds.log.TimerLog;
import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.EngineLogicStep;
import com.cyrelor.hub.engine.logic.ServiceHandler;
import com.cyrelor.orm.exception.DatabaseException;
import com.cyrelor.orm.exception.PersistenceException;

import java.util.Date;
import java.util.Locale;

import madison.mpi.ErrCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract base class with common functionality required by interaction logic
 * implementation classes.
 *
 */
public abstract class AbstractEngineLogic
    extends BaseLogic
    implements EngineLogic
{
    private static final Log  log  = LogFactory.getLog(AbstractEngineLogic.class);
    
    /**
     * Is timing (statistics) enabled?
     * @return boolean
     */
    public boolean isTimerEnabled()
    {
        // Timing is on only when this interaction class opts in and TimerLog is enabled globally;
        // either one alone is not enough.
        if (doLogTimer() && TimerLog.isTimerEnabled())
        {
            return true;
        }
        return false;
    }
    
    /**
     * To be implemented by derived classes.
     * @return boolean 
     */
    protected abstract boolean doLogTimer();
    
    /**
     * Is audit enabled?
     * @return boolean 
     */
    public boolean isAuditEnabled()
    {
        // Auditing is on only when this interaction class opts in and AuditLog is enabled
        // globally.
        if (doLogAudit() && AuditLog.isAuditEnabled())
        {
            return true;
        }
        return false;
    }
    
    /**
     * To be implemented by derived classes.
     * @return boolean
     */
    protected abstract boolean doLogAudit();
    
    /**
     * Central interaction logic execution method that runs on interaction
     * thread, that includes all execution steps that, may be skipped for
     * specific interactions.
     * 
     * Skipping the execution step will mean that all the appropriate
     * functionality encapsulated by the step will have to be implemented
     * within the specific interaction logic class, or the class that it
     * extends.
     * 
     * @see EngineLogicStep
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    public void execute(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    {
        // Steps run in a fixed order, and each runs unless ixnSvc lists it in its skip steps.
        // Decoding must come before doExecute, and encoding must come before the pre/post handler,
        // which re-encodes the response.
        try 
        {
            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], start, class [")
                                                            .append(this.getClass().getSimpleName()).append("], locale [")
                                                            .append(ixnSvc.getLocale()).append("]").toString());
                
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doUserAuthentication").toString());
            }
            if (executeStep(EngineLogicStep.doUserAuthentication, ixnSvc)) 
            {
                doUserAuthentication(ixnSvc);
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doPreHandlerCallbackExecution").toString());
            }
            if (executeStep(EngineLogicStep.doPreHandlerCallbackExecution, ixnSvc)) 
            {
                doPreHandlerCallbackExecution(ixnSvc);
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doClientMsgDecoding").toString());
            }
            if (executeStep(EngineLogicStep.doClientMsgDecoding, ixnSvc)) 
            {
                doClientMsgDecoding(ixnSvc);
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doPrologExecution").toString());
            }
            if (executeStep(EngineLogicStep.doPrologExecution, ixnSvc)) 
            {
                doPrologExecution(ixnSvc);
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doPreExecute").toString());
            }
            if (executeStep(EngineLogicStep.doPreExecute, ixnSvc)) 
            {
                doPreExecute(ixnSvc);
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doExecute").toString());
            }
            if (executeStep(EngineLogicStep.doExecute, ixnSvc)) 
            {
                doExecute(ixnSvc);
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doPostExecute").toString());
            }
            if (executeStep(EngineLogicStep.doPostExecute, ixnSvc)) 
            {
                doPostExecute(ixnSvc);
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doEpilogExecution").toString());
            }
            if (executeStep(EngineLogicStep.doEpilogExecution, ixnSvc)) 
            {
                // The epilog reads the start time set by doPrologExecution. If the prolog is
                // skipped but the epilog is not, a start time must be set some other way.
                doEpilogExecution(ixnSvc);
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doServerMsgEncoding").toString());
            }
            if (executeStep(EngineLogicStep.doServerMsgEncoding, ixnSvc)) 
            {
                doServerMsgEncoding(ixnSvc);
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], isPrePostHandlerExecutionNeeded").toString());
            }
            // The handler runs only when its step is not skipped and the handler says an invoke is
            // needed. The response is rebuilt only when invoke returns true; otherwise the bytes
            // from doServerMsgEncoding stand.
            if (executeStep(EngineLogicStep.doPrePostHandlerExecution, ixnSvc) && isPrePostHandlerExecutionNeeded(ixnSvc)) 
            {
                if (log.isTraceEnabled())
                {
                    log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doPrePostHandlerExecution").toString());
                }
                if (doPrePostHandlerExecution(ixnSvc))
                {
                    doPostPrePostHandlerExecution(ixnSvc);
                }
            }

            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], doPostHandlerCallbackExecution").toString());
            }
            if (executeStep(EngineLogicStep.doPostHandlerCallbackExecution, ixnSvc)) 
            {
                doPostHandlerCallbackExecution(ixnSvc);
            }
            
            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("ixnType [").append(ixnSvc.getIxnType()).append("], end").toString());
            }
        }
        catch (EngineLogicException e)
        {
            // Failures whose interaction error code is ENOREC are rethrown without an error log
            // entry. All EngineLogicExceptions are rethrown unchanged.
            if (ixnSvc.getIxnErrCode() != ErrCode.ENOREC.toInt())
            {
                log.error(e.getMessage(), e);
            }
            throw e;
        }
        catch (DatabaseException e)
        {
            // A database failure with a cause reports the cause's message as 8006. Without a
            // cause, it reports its own message as 8007.
            log.error("Persistence database exception", e);
            if (e.getCause() != null)
            {
                throw new EngineLogicException(ixnSvc.getLocale(),
                                               ErrCode.EODBC,
                                               8006,
                                               new Object[]{e.getCause().getMessage()});
            }
            throw new EngineLogicException(ixnSvc.getLocale(),
                                           ErrCode.EODBC,
                                           8007,
                                           new Object[]{e.getMessage()});
        }
        catch (PersistenceException e)
        {
            // Other persistence failures are reported as EODBC 8007 with the exception's own
            // message.
            log.error("Persistence exception", e);
            throw new EngineLogicException(ixnSvc.getLocale(),
                                           ErrCode.EODBC,
                                           8007,
                                           new Object[]{e.getMessage()});
        }
        catch (Throwable e)
        {
            // Anything else, including Errors, is converted to EINVAL 8008 so callers only ever
            // see EngineLogicException.
            log.error("Unexpected exception in interaction logic", e);
            throw new EngineLogicException(ixnSvc.getLocale(),
                                           ErrCode.EINVAL,
                                           8008,
                                           new Object[]{e.getMessage()});
        }
        finally
        {
            // Runs on success and on every failure path, so whatever audit data was collected
            // before an error is still logged.
            logAudit(ixnSvc);
        }
    }
    
    /**
     * Determines whether an execution step should be executed for an interaction.
     * @param step EngineLogicStep
     * @param ixnSvc Pointer to EngineLogicIxnSvc 
     * @return boolean
     */
    private boolean executeStep(EngineLogicStep step, EngineLogicIxnSvc ixnSvc)
    {
        // A null skip list means every step runs.
        if ((ixnSvc.getSkipSteps() != null) && ixnSvc.getSkipSteps().contains(step))
        {
            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder("skipping execution step: ").append(step.toString()).toString());
            }
            return false;
        }
        return true;
    }

    /**
     * Handles exceptions that occur during commit and throws appropriate
     * wrapped exception.
     * 
     * @param e PersistenceException
     * @param locale Locale
     * @throws EngineLogicException
     */
    public void handleCommitException(PersistenceException e, Locale locale)
        throws EngineLogicException
    {
        // This method never returns normally. A database failure with a cause gives 8002 with the
        // cause's message; every other failure gives 8003 with the exception's own message.
        if (e instanceof DatabaseException && e.getCause() != null)
        {
            throw new EngineLogicException(locale, ErrCode.EODBC,
                                           8002,
                                           new Object[]{e.getCause().getMessage()});
        }
        throw new EngineLogicException(locale, ErrCode.EODBC,
                                       8003,
                                       new Object[]{e.getMessage()});
    }
    
    /**
     * Validates interaction input.
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    protected void doUserAuthentication(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    {
        // If checkIxnInfo returns false, the interaction stops here with EINTERNAL 8015 before any
        // other step runs.
        if (!ixnSvc.checkIxnInfo())
        {
            throw new EngineLogicException(ixnSvc.getLocale(),
                                           ErrCode.EINTERNAL,
                                           8015,
                                           new Object[0]);
        }
    }
    
    /**
     * Decodes the interaction input into an internal storage format.
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc 
     * @throws EngineLogicException
     */
    protected abstract void doClientMsgDecoding(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException;
    
    /**
     * Builds the response to the calling application as a byte array.
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    protected abstract void doServerMsgEncoding(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException;
    
    /**
     * Records the start timestamp for the interaction.
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    protected void doPrologExecution(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    {
        ixnSvc.setStartTime(new Date(System.currentTimeMillis()));
    }
    
    /**
     * Updates statistical information and logs basic interaction information.
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    protected void doEpilogExecution(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    {
    	// The elapsed time is in milliseconds. For example, a start at 1000 and a current time of
    	// 1250 gives 250.
    	long numTicks = System.currentTimeMillis() - ixnSvc.getStartTime().getTime();
        ixnSvc.envStatUpdate(numTicks);
        ixnSvc.ixnLogInfo();
    }
    
    /**
     * Executes interaction logic. The functionality here is usually
     *  interaction-specific.
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    protected abstract void doExecute(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException;
    
    /**
     * Executes any code required immediately before doExecute method.
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc 
     * @throws EngineLogicException
     */
    protected void doPreExecute(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    { 
        //do nothing for base class
    }
    
    /**
     * Executes any code required immediately after doExecute method.
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    protected void doPostExecute(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    { 
        //do nothing for base class
    }

    /**
     * Executes pre-handler callback method.
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    protected void doPreHandlerCallbackExecution(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    {
        // The pre-handler receives the request message pointer. A false result stops the
        // interaction with EINTERNAL 8017.
        if (!ixnSvc.executePreHandler(ixnSvc.getMsgP()))
        {
            throw new EngineLogicException(ixnSvc.getLocale(),
                                           ErrCode.EINTERNAL,
                                           8017,
                                           new Object[0]);
        }
    }
    
    /**
     * Is it necessary to execute PrePostHandler?
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @return boolean
     * @throws EngineLogicException
     */
    protected boolean isPrePostHandlerExecutionNeeded(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    {
        // The pre/post service handler must be non-null whenever this step is not skipped.
        return ixnSvc.getPrePostServiceHandler().isInvokeNeeded(ixnSvc);
    }
    
    /**
     * Executes PrePostHandler.
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @return boolean
     * @throws EngineLogicException
     */
    protected boolean doPrePostHandlerExecution(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    {
        ServiceHandler serviceHandler = ixnSvc.getPrePostServiceHandler();
        try
        {
            // Any Exception from invoke becomes EINTERNAL 8018. The original exception is neither
            // attached nor included in the message arguments.
            return serviceHandler.invoke(ixnSvc);
        }
        catch (Exception e)
        {
            throw new EngineLogicException(ixnSvc.getLocale(),
                                           ErrCode.EINTERNAL,
                                           8018,
                                           new Object[0]);
        }
    }
    
    /***
     * Builds the server message post PrePostHandler execution. 
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    protected void doPostPrePostHandlerExecution(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    {
        // The response is encoded again because the handler may have changed the interaction after
        // doServerMsgEncoding ran. If setMsgBytes returns false, this fails with EINTERNAL 8020.
        byte[] serverMsgBytes = ixnSvc.encodeServerIxn();
        if (!ixnSvc.setMsgBytes(ixnSvc.getRetMsgP(), serverMsgBytes))
        {
            throw new EngineLogicException(ixnSvc.getLocale(),
                                           ErrCode.EINTERNAL,
                                           8020,
                                           new Object[0]);
        }
    }
    
    /**
     * Executes post-handler callback method.
     * 
     * @param ixnSvc Pointer to EngineLogicIxnSvc
     * @throws EngineLogicException
     */
    protected void doPostHandlerCallbackExecution(EngineLogicIxnSvc ixnSvc)
        throws EngineLogicException
    {
        // The post-handler receives both the request and response pointers. A false result gives
        // EINTERNAL 8019.
        if (!ixnSvc.executePostHandler(ixnSvc.getMsgP(), ixnSvc.getRetMsgP()))
        {
            throw new EngineLogicException(ixnSvc.getLocale(),
                                           ErrCode.EINTERNAL,
                                           8019,
                                           new Object[0]);
        }
    }
    
}
