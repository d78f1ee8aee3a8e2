/*
 * Binds an interaction service to the engine that owns its context and forwards engine work to it.
 * The constructor takes the Engine and the ctxP value from an EngineContext, and most engine calls
 * below pass that ctxP along, so one instance is tied to one context for its life. Besides those
 * calls it carries per-interaction state that engine logic reads and sets: audit, user and group
 * heads, message values, metadata cache, pre/post handler, skip steps, timer data and collected
 * audit data. authorizeUser fills the user and group heads from the inherited login and groups, so
 * those must be set first.
 */
package com.cyrelor.hub.engine.service;

import com.ibm.mdm.mds.log.AuditLog;
import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.engine.context.EngineContext;
import com.cyrelor.hub.engine.logic.AuthData;
import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.EngineLogicStep;
import com.cyrelor.hub.engine.logic.ServiceHandler;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.util.ArrayListValueHashMap;
import com.cyrelor.hub.util.ListValueMap;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.Context;
import madison.mpi.GrpHead;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.UsrHead;

/**
 * This class implements the interaction service interface for handling
 * interactions from engine logic.
 */
public class EngineLogicIxnSvcImpl extends com.cyrelor.hub.engine.service.BaseIxnSvcExt implements EngineLogicIxnSvc {

	// =========================================================================
	//  COPYRIGHT
	// =========================================================================
	public static final String copyright =
		"Licensed Materials -- Property of IBM\n" +
		"(c) Copyright IBM Corp. 2013, 2014\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * All of these are null or zero until a setter runs; within this class only authorizeUser sets
	 * any of them on its own, namely the user and group heads.
	 */
	private AudHead m_audHead = null;
    private UsrHead m_usrHead = null;
    private Set<GrpHead> m_grpHeads = null;
    private IxnHead m_ixnHead = null;
    private Date m_startTime = null;
    /**
     * Held as plain long values. This class only stores them; the engine methods below take
     * message values as explicit arguments rather than reading these fields.
     */
    private long m_msgP = 0;
    private long m_retMsgP = 0;
    private MetadataCache m_cache = null;
    private ServiceHandler m_prePostServiceHandler = null;
    /**
     * When null, getDelegateIxnType falls back to the interaction's own type.
     */
    private IxnType delegateIxnType = null;
    private EngineLogic logic = null;
    private Object timerData = null;
    /**
     * Created empty together with the object, so getAuditData never returns null; addAuditData
     * adds each value under its key in this map.
     */
    private ListValueMap<String, Object> auditData =
    	new ArrayListValueHashMap<String, Object>();
    private Set<EngineLogicStep> skipSteps = null;
    
    private Engine engine = null;
    /**
     * Copied once from the EngineContext in the constructor and passed to most engine calls
     * afterwards.
     */
    private long ctxP = 0;
    
    public EngineLogicIxnSvcImpl(Context ctx) {
    	super(ctx);
    	// Any other Context is rejected with a RuntimeException, so engine and ctxP are always set
    	// once construction succeeds.
    	if (ctx instanceof EngineContext) {
    		EngineContext engineContext = (EngineContext) ctx;
    		this.engine = engineContext.getEngine();
    		this.ctxP = engineContext.getCtxP();
    	} else {
    		throw new RuntimeException("Context is not JNIContext");
    	}
    }

    public long getCtxP() {
    	return this.ctxP;
    }
    
    public AudHead getAudHead() {
		return m_audHead;
	}

	public void setAudHead(AudHead audHead) {
		this.m_audHead = audHead;
	}

	public UsrHead getUsrHead() {
		return m_usrHead;
	}

	public void setUsrHead(UsrHead usrHead) {
		this.m_usrHead = usrHead;
	}

	public Set<GrpHead> getGrpHeads() {
		return m_grpHeads;
	}

	public void setGrpHeads(Set<GrpHead> grpHeads) {
		this.m_grpHeads = grpHeads;
	}

	public IxnHead getIxnHead() {
		return m_ixnHead;
	}

	public void setIxnHead(IxnHead ixnHead) {
		this.m_ixnHead = ixnHead;
	}

	public Date getStartTime() {
		return m_startTime;
	}

	public void setStartTime(Date startTime) {
		this.m_startTime = startTime;
	}

	public long getMsgP() {
		return m_msgP;
	}

	public void setMsgP(long msgP) {
		this.m_msgP = msgP;
	}

	public long getRetMsgP() {
		return m_retMsgP;
	}

	public void setRetMsgP(long retMsgP) {
		this.m_retMsgP = retMsgP;
	}

	public MetadataCache getCache() {
		return m_cache;
	}

	public void setCache(MetadataCache cache) {
		this.m_cache = cache;
	}

	public ServiceHandler getPrePostServiceHandler() {
		return m_prePostServiceHandler;
	}

	public void setPrePostServiceHandler(ServiceHandler serviceHandler) {
		this.m_prePostServiceHandler = serviceHandler;
	}

	public IxnType getDelegateIxnType() {
		// Example: with no delegate set, an interaction of type X reports X; after
		// setDelegateIxnType(Y) it reports Y, and setting null restores the fallback.
		return (delegateIxnType == null ? getIxnType() : delegateIxnType);
	}

	public void setDelegateIxnType(IxnType delegateIxnType) {
		this.delegateIxnType = delegateIxnType;
	}

	public EngineLogic getLogic() {
		return logic;
	}

	public void setLogic(EngineLogic logic) {
		this.logic = logic;
	}

	public Object getTimerData() {
		return timerData;
	}

	public void setTimerData(Object timerData) {
		this.timerData = timerData;
	}

	public boolean isAuditEnabled() {
		// Attached engine logic decides when present; otherwise the global AuditLog setting
		// applies.
		return (logic != null ? logic.isAuditEnabled() : AuditLog.isAuditEnabled());
	}
	
	public ListValueMap<String, Object> getAuditData() {
		return auditData;
	}

	public void addAuditData(String key, Object data) {
		auditData.add(key, data);
	}

	/**
	 * This method returns the locale based on the SMT code ("language_country").
	 *
	 * @return Locale
	 */
	public Locale getLocale() {
		// Example: SMT code "fr_CA" splits into two parts and gives Locale("fr", "CA"). "fr",
		// "fr_" (split drops the trailing empty part) and "a_b_c" split into one, one and three
		// parts, so they fall back to en_US, as does a null code.
		Locale locale = null;
		String smtCode = getSmtCode();
		if (smtCode != null) {
			String[] regionInfo = smtCode.split("_");
			if (regionInfo.length == 2) {
				String language = regionInfo[0];
				String country = regionInfo[1];
				locale = new Locale(language, country);
			}
		}
		if (locale == null) {
			// Without a usable SMT code, default to "en"/"US".
			locale = new Locale("en", "US");
		}
		return locale;
	}

	public Set<EngineLogicStep> getSkipSteps() {
		return skipSteps;
	}

	public void setSkipSteps(Set<EngineLogicStep> skipSteps) {
		this.skipSteps = skipSteps;
	}

	public boolean applyPostIxnCvw(long retMsg, String cvwName) {
		// The context comes from the stored ctxP; the return message value and view name come from
		// the caller.
		return engine.applyPostIxnCvw(getCtxP(), retMsg, cvwName);
	}

	public void authorizeUser() {
		// Reads the inherited login and groups, so setUsrLogin and setUsrGroups must be called
		// first. Both heads are replaced by what the engine returns, and a null AuthData would
		// throw NullPointerException on the next line.
		AuthData authData = engine.authorizeUser(ctxP, getUsrLogin(), getUsrGroups());
		setUsrHead(authData.getUsrHead());
		setGrpHeads(authData.getGrpHeads());
	}

	public boolean decodeClientMsg(long msgP) {
		return engine.decodeClientMsg(getCtxP(), msgP);
	}

	public boolean encodeServerMsg(long retMsgP) {
		return engine.encodeServerMsg(getCtxP(), retMsgP);
	}

	public void envStatUpdate(long numTicks) {
		engine.envStatUpdate(getCtxP(), numTicks);
	}

	public boolean executeMessage() {
		// No message is passed; the engine works on whatever it holds for this object's ctxP.
		return engine.executeMessage(getCtxP());
	}

	public boolean executePostHandler(long msgP, long retMsgP) {		
		return engine.executePostHandler(getCtxP(), msgP, retMsgP);
	}

	public boolean executePreHandler(long msgP) {
		return engine.executePreHandler(getCtxP(), msgP);
	}
	
	public byte[] getDDL() {
		return engine.getDDL();
	}
	
	/**
	 * Unlike the no-argument form, the caller supplies the context value instead of this object's
	 * ctxP.
	 */
	public byte[] getDDL(long context) {
		return engine.getDDL(context);
	}
	
	public boolean getDicDirty() {
		return engine.getDicDirty(getCtxP());
	}

	public String getIxnCode() {
		return engine.getIxnCode(getCtxP());
	}

	public int getIxnErrCode() {
		return engine.getIxnErrCode(getCtxP());
	}

	/**
	 * getMsgBytes, setMsgBytes and getServer act only on their arguments or on the engine itself,
	 * and do not pass ctxP.
	 */
	public byte[] getMsgBytes(long msgP) {
		return engine.getMsgBytes(msgP);
	}

	public long getNextSeqNum(String seqName) {		
		return engine.getNextSeqNum(getCtxP(), seqName);
	}

	public long getServer() {
		return engine.getServer();
	}

	public boolean isHandlerCvw() {
		return engine.isHandlerCvw(getCtxP());
	}

	public void ixnLogInfo() {
		engine.ixnLogInfo(getCtxP());
	}

	public void setDicDirty(boolean dicDirty) {
		// This and the neighbouring dictionary methods change state the engine keeps for ctxP, not
		// fields of this object; getDicDirty reads that same engine state back.
		engine.setDicDirty(getCtxP(), dicDirty);
	}

	public void setIxnDicDirty() {
		engine.setIxnDicDirty(getCtxP());
	}

	public boolean setMsgBytes(long msgP, byte[] byteArray) {
		return engine.setMsgBytes(msgP, byteArray);
	}

	public void updateIxnDicVernoFromCtx() {
		engine.updateIxnDicVernoFromCtx(getCtxP());
	}

	public boolean checkIxnInfo() {
		return engine.checkIxnInfo(getCtxP());
	}

}
