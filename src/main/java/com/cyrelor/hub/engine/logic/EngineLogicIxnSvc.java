/*
 * Declares the contract for an interaction service, which must also satisfy AuditData and
 * IService. It exposes accessors for per-interaction state: heads, group set, skip steps, timer
 * data, start time, locale and several long values such as ctxP, msgP and retMsgP. It also has
 * methods that decode and encode byte arrays in client or server form, and handler entry points
 * that report their outcome as a boolean. The msgP and retMsgP values go back into getMsgBytes,
 * setMsgBytes, the pre/post handlers and encodeServerMsg.
 */
package com.cyrelor.hub.engine.logic;

import com.cyrelor.hub.metadata.MetadataCache;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

import madison.handler.IService;
import madison.mpi.AudHead;
import madison.mpi.GrpHead;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.UsrHead;

/**
 * Contract for objects implementing the IxnSvc interface. This interface lets other
 * modules use an interaction service without depending on a specific implementation.
 */
public interface EngineLogicIxnSvc extends AuditData, IService {
    public static final String copyright = "Licensed Materials -- Property of Northwind\n(c) Copyright Northwind Ltd. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.";

    /**
     * EngineLogicData reads the cache, heads, group set and locale through this service on every
     * call. A setter called here changes what every EngineLogicData wrapping this service returns.
     */
    public MetadataCache getCache();

    public void setCache(MetadataCache cache);

    public long getCtxP();

    public boolean getDicDirty();

    public void setDicDirty(boolean dicDirty);

    public IxnHead getIxnHead();

    public void setIxnHead(IxnHead ixnHead);

    public void setUsrHead(UsrHead usrHead);

    public AudHead getAudHead();

    public void setAudHead(AudHead audHead);

    public Set<GrpHead> getGrpHeads();

    public void setGrpHeads(Set<GrpHead> grpHeads);

    public long getMsgP();

    public void setMsgP(long msgP);

    /**
     * retMsgP is a second long value kept apart from msgP; executePostHandler, applyPostIxnCvw and
     * encodeServerMsg each take it as a parameter.
     */
    public long getRetMsgP();

    public void setRetMsgP(long retMsgP);

    public long getServer();

    public ServiceHandler getPrePostServiceHandler();

    public void setPrePostServiceHandler(ServiceHandler preServiceHandler);

    public Date getStartTime();

    public void setStartTime(Date startTime);

    public Locale getLocale();

    public String getIxnCode();

    public IxnType getDelegateIxnType();

    public void setDelegateIxnType(IxnType ixnType);

    public int getIxnErrCode();

    public long getNextSeqNum(String seqName);

    /**
     * Held as a Set, so each EngineLogicStep counts once however often it is added.
     */
    public Set<EngineLogicStep> getSkipSteps();

    public void setSkipSteps(Set<EngineLogicStep> skipSteps);

    /**
     * Takes no argument, unlike setDicDirty(boolean), so the implementation fixes its effect on
     * the dirty flag.
     */
    public void setIxnDicDirty();

    public Object getTimerData();

    public void setTimerData(Object timerData);

    public void updateIxnDicVernoFromCtx();

    public void authorizeUser();

    public boolean applyPostIxnCvw(long retMsgP, String cvwName);

    /**
     * decodeRowLists is the only flag here; decodeServerIxn has the same signature, and
     * encodeClientIxn and encodeServerIxn are the byte-returning counterparts.
     */
    public void decodeClientIxn(byte[] ixnBytes, boolean decodeRowLists);

    public boolean decodeClientMsg(long msgP);

    public void decodeServerIxn(byte[] ixnBytes, boolean decodeRowLists);

    public byte[] encodeClientIxn();

    public byte[] encodeServerIxn();

    public boolean encodeServerMsg(long retMsgP);

    public boolean executeMessage();

    public boolean executePreHandler(long msgP);

    public boolean executePostHandler(long msgP, long retMsgP);

    public boolean checkIxnInfo();

    public boolean isHandlerCvw();

    public void envStatUpdate(long numTicks);

    public byte[] getDDL();

    /**
     * This overload takes an explicit ctxP of the same long type that getCtxP returns; the
     * no-argument form leaves that choice to the implementation.
     */
    public byte[] getDDL(long ctxP);

    public byte[] getMsgBytes(long msgP);

    /**
     * No checked exceptions are declared, so failure shows only as false or as an unchecked
     * exception.
     */
    public boolean setMsgBytes(long msgP, byte[] msgBytes);

    public EngineLogic getLogic();

    public void setLogic(EngineLogic logic);

    public void ixnLogInfo();

}
