/*
 * Holds the state of one relationship-linking transaction as the ServiceData for the RELLINKER
 * interaction type. It carries the audit, user and interaction headers, the metadata cache, a
 * native context pointer, the entity type, the queue entry, the output row list and a locale, each
 * replaced through its own setter. Running counts of tasks and of new and old links grow through
 * the add methods. Handler row beans and audit values accumulate during the transaction, and
 * several interface methods return null here.
 */
package com.cyrelor.hub.relationship;

import com.ibm.mdm.mds.log.AuditLog;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.hub.util.ArrayListValueHashMap;
import com.cyrelor.hub.util.ListValueMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import madison.handler.CallbackType;
import madison.mpi.AudHead;
import madison.mpi.AudMode;
import madison.mpi.AuditableBean;
import madison.mpi.Context;
import madison.mpi.EntIque;
import madison.mpi.GrpHead;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.MemRowList;
import madison.mpi.RowBeanData;
import madison.mpi.UsrHead;

/**
 * RelLinkerData is used to store information about the transaction that the
 * RelLinker logic can use to do its job.
 *
 */
public class RelLinkerData implements ServiceData
{
	public static final String copyright = "" +
    "Licensed Materials -- Property of Examplesoft\n"+
    "(c) Copyright Examplesoft Inc. 2013, 2014\n"+
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";
	
    private AudHead m_audHead = null;

    /**
     * Beans stay in the order added; getHandlerRowBeanData hands out this live list, not a copy.
     */
    private List<RowBeanData> m_handlerRowBeanData = new ArrayList<RowBeanData>();

    /**
     * Running totals start at zero; each add call adds its argument, so callers pass increments
     * rather than totals.
     */
    private int m_relTaskCnt = 0;
    private int m_relNewLinkCnt = 0;
    private int m_relOldLinkCnt = 0;
    /**
     * Audit values collected under string keys through addAuditData; getAuditData returns this
     * same map.
     */
    private ListValueMap<String, Object> m_auditData = new ArrayListValueHashMap<String, Object>();

    private UsrHead m_usrHead = null;
    private IxnHead m_ixnHead = null;
    private MetadataCache m_cache = null;
    /**
     * Held as a raw long that this class never reads itself; it stays zero until setCtxP.
     */
    private long m_ctxP = 0; // Pointer to the context
    private String m_entityType = null;
    private EntIque m_entIque = null;
    private MemRowList m_entOutRowList = null;
    /**
     * Stays en_US unless setLocal replaces it.
     */
    private Locale m_locale = new Locale("en", "US");
    /**
     * Set through setNewTasks and read through hasNewTasks; it starts false.
     */
    private boolean m_newTasks = false;
    
    public boolean hasNewTasks() {
		return m_newTasks;
	}

	public void setNewTasks(boolean newTasks) {
		this.m_newTasks = newTasks;
	}

	@Override
	public IxnType getIxnType() {
		return IxnType.RELLINKER;
	}

	@Override
	public AudHead getAudHead() {
		return m_audHead;
	}

	public void setAudHead(AudHead audHead) {
		this.m_audHead = audHead;
	}

	@Override
	public Set<GrpHead> getGrpHeads() {
		 /* Not implemented by RelLinkerData */
		return null;
	}

	@Override
	public List<AuditableBean> getNewAuditableBeans() {
	    /* Not implemented by RelLinkerData */
		return null;
	}

	@Override
	public List<AuditableBean> getExistingAuditableBeans() {
	    /* Not implemented by RelLinkerData */
		return null;
	}

	@Override
	public void addHandlerRowBeanData(RowBeanData dataBean) {
		m_handlerRowBeanData.add(dataBean);		
	}

	public List<RowBeanData> getHandlerRowBeanData() {
		return m_handlerRowBeanData;
	}

	@Override
	public boolean collectHandlerData() {
	    // The metadata cache is only consulted when callback handlers are enabled, thanks to
	    // short-circuit evaluation; in that case setCache must have been called first, or getCache
	    // returns null and the call throws NullPointerException.
	    if(MPIJNI.isCallbackHandlerEnabled() && this.getCache().isHandlerRegistered(CallbackType.ENTMNG, IxnType.RELLINKER)) {
	      return true;
	    }
	      return false;
	}

	public Locale getLocale() {
		return m_locale;
	}

	@Override
	public Context getContext() {
	   /* Not implemented by RelLinkerData */
		return null;
	}

	public void setLocal(Locale locale) {
		this.m_locale = locale;
	}

	/**
	 * Shows only the entity type, for example "entType [null]" before setEntityType has been
	 * called.
	 */
	public String toString(){
         StringBuilder buffer = new StringBuilder();
         buffer.append("entType").append(" [").append(m_entityType).append("]");
         return buffer.toString();
 	}

	public void addNewLinkCnt(int xinc) {
		m_relNewLinkCnt += xinc;
	}

	public int getNewLinkCnt() {
		return m_relNewLinkCnt;
	}

	public void addOldLinkCnt(int xinc) {
		m_relOldLinkCnt += xinc;
	}

	public int getOldLinkCnt() {
		return m_relOldLinkCnt;
	}

	public void addTaskCnt(int xinc) {
		m_relTaskCnt += xinc;
	}

	public int getTaskCnt() {
		return m_relTaskCnt;
	}

	public UsrHead getUsrHead() {
		return m_usrHead;
	}

	public void setUsrHead(UsrHead xhead) {
		m_usrHead = xhead;
	}

	public IxnHead getIxnHead() {
		return m_ixnHead;
	}

	public void setIxnHead(IxnHead xhead) {
		m_ixnHead = xhead;
	}

	public MetadataCache getCache() {
		return m_cache;
	}

	public void setCache(MetadataCache xcache) {
		m_cache = xcache;
	}

	public long getCtxP() {
		return m_ctxP;
	}

	public void setCtxP(long xptr) {
		m_ctxP = xptr;
	}

	public String getEntityType() {
		return m_entityType;
	}

	public void setEntityType(String xentityType) {
		m_entityType = xentityType;
	}

	public EntIque getEntIque() {
		return m_entIque;
	}

	public void setEntIque(EntIque xentIque) {
		m_entIque = xentIque;
	}

	public MemRowList getEntOutRowList() {
		return m_entOutRowList;
	}

	public void setEntOutRowList(MemRowList xentOutRowList) {
		m_entOutRowList = xentOutRowList;
	}

    public AudMode getAudMode() {
		/* Not implemented by RelLinkerData */
        return null;
    }

    /**
     * Reads the global AuditLog setting, not anything stored in this object.
     */
    public boolean isAuditEnabled(){
    	return AuditLog.isAuditEnabled();
    }

    public ListValueMap<String, Object> getAuditData() {
        return m_auditData;
    }

    public void addAuditData(String key, Object data) {
        m_auditData.add(key, data);
    }

}
