package com.cyrelor.hub.engine.logic.base;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

import madison.mpi.ErrCode;
import madison.mpi.IxnType;

/**
 * Concrete extension of {@link AbstractEngineLogic} which delegates ixn messages to native hub code. Decoding of the
 * client msg, execution and encoding of the server msg are done by the native code.
 */
public class IxnNativeLogic extends AbstractEngineLogic {
    public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Always returns {@code null}.
     */
    public IxnType getDelegateIxnType(EngineLogicIxnSvc ixnSvc) {
        // This returns null, unlike IxnBaseLogic, which returns the ixn type of the service.
        return null;
    }

    /**
     * Always returns {@code false}.
     * 
     * @see AbstractEngineLogic#doLogTimer()
     */
    @Override
    protected boolean doLogTimer() {
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Always returns {@code false}.
     * </p>
     * 
     * @see AbstractEngineLogic#doLogAudit()
     */
    @Override
    protected boolean doLogAudit() {
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Only a partial decoding is done, i.e. we need only the IXN type.
     * </p>
     */
    @Override
    protected void doClientMsgDecoding(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        if (!ixnSvc.decodeClientMsg(ixnSvc.getMsgP())) {
            // Only a partial decode is done here. A failure is reported as EINTERNAL 8012, a
            // different code from IxnBaseLogic's 8013.
            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINTERNAL, 8012, new Object[0]);
        }

        // keep the IXN type for the later steps
        ixnSvc.setIxnType(IxnType.fromString(ixnSvc.getIxnCode()));
    }

    /**
     * {@inheritDoc}
     * <p>
     * Here we fully decode both the client and server messages using the native hub decoding functions.
     * </p>
     */
    @Override
    protected boolean doPrePostHandlerExecution(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // need to decode all the information before sending to pre/post handlers
        byte[] msgBytes = ixnSvc.getMsgBytes(ixnSvc.getMsgP());
        // Both the request and the reply are fully decoded, row lists included, because the
        // partial decode above kept only the ixn type.
        byte[] retMsgBytes = ixnSvc.getMsgBytes(ixnSvc.getRetMsgP());

        ixnSvc.decodeClientIxn(msgBytes, true);
        ixnSvc.decodeServerIxn(retMsgBytes, true);

        return super.doPrePostHandlerExecution(ixnSvc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doPrologExecution(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // No AudHead is created here, and none is saved in the epilog, unlike IxnBaseLogic.
        super.doPrologExecution(ixnSvc);
    }

    /**
     * {@inheritDoc}
     * <p>
     * In this case we call the native hub execution code.
     * </p>
     */
    @Override
    protected void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // A false return from the native execution is reported as EINTERNAL 8024.
        if (!ixnSvc.executeMessage()) {
            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINTERNAL, 8024, new Object[0]);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doEpilogExecution(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        super.doEpilogExecution(ixnSvc);
    }

    /**
     * {@inheritDoc}
     * <p>
     * In this case we use the native hub code to encode the server msg.
     * </p>
     */
    @Override
    protected void doServerMsgEncoding(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // An encoding failure uses the same EINTERNAL 8020 as IxnBaseLogic.
        if (!ixnSvc.encodeServerMsg(ixnSvc.getRetMsgP())) {
            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINTERNAL, 8020, new Object[0]);
        }
    }
}
