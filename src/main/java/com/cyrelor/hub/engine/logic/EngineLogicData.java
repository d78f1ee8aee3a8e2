/*
 * Adapts an EngineLogicIxnSvc to the ServiceData view, forwarding every cache, context,
 * interaction, user, audit, group and locale lookup to that service on each call. It holds only
 * the two auditable-bean lists given at construction and returns them as they were given. Handler
 * row-bean collection is switched off: collectHandlerData reports false, and addHandlerRowBeanData
 * logs an error and drops the bean.
 */
package com.cyrelor.hub.engine.logic;

import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.util.ListValueMap;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.AudMode;
import madison.mpi.AuditableBean;
import madison.mpi.Context;
import madison.mpi.GrpHead;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.RowBeanData;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of data item needed by IService objects
 */
public class EngineLogicData implements ServiceData {
    public static final String copyright = "Licensed Materials -- Property of Northwind\n(c) Copyright Northwind Ltd. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$

    private static Log log = LogFactory.getLog(EngineLogicData.class);

    /**
     * Backs every delegated getter and audit call; it is not checked for null, so a null service
     * fails on first use with a NullPointerException.
     */
    private EngineLogicIxnSvc m_ixnSvc = null;
    /**
     * Stored and returned by reference; null when built with the one-argument constructor.
     */
    private List<AuditableBean> m_newAuditableBeans = null;
    private List<AuditableBean> m_existingAuditableBeans = null;

	public EngineLogicData(EngineLogicIxnSvc ixnSvc) {
        // Leaves both auditable-bean lists null.
        this(ixnSvc, null, null);
	}

	public EngineLogicData(EngineLogicIxnSvc ixnSvc, List<AuditableBean> newBeans, List<AuditableBean> existingBeans) {
		m_ixnSvc = ixnSvc;
		m_newAuditableBeans = newBeans;
		m_existingAuditableBeans = existingBeans;
	}

    @Override
    public MetadataCache getCache() {
	    return m_ixnSvc.getCache();
    }

	@Override
	public long getCtxP() {
		return m_ixnSvc.getCtxP();
	}
	
	@Override
	public IxnHead getIxnHead() {
		return m_ixnSvc.getIxnHead();
	}
	
	@Override
	public IxnType getIxnType() {
		return m_ixnSvc.getIxnType();
	}
	
	@Override
	public UsrHead getUsrHead() {
		return m_ixnSvc.getUsrHead();
	}
	
	@Override
	public AudHead getAudHead() {
		return m_ixnSvc.getAudHead();
	}
	
	@Override
	public Set<GrpHead> getGrpHeads() {
		return m_ixnSvc.getGrpHeads();
	}

	@Override
	public List<AuditableBean> getNewAuditableBeans() {
		return m_newAuditableBeans;
	}

	@Override
	public List<AuditableBean> getExistingAuditableBeans() {
		return m_existingAuditableBeans;
	}

	@Override
	public void addHandlerRowBeanData(RowBeanData dataBean) {
		// The bean is discarded after logging; nothing is stored for later retrieval.
		log.error("addHandlerRowBeanData not supported"); //$NON-NLS-1$
		// unsupported
	}

	@Override
	public boolean collectHandlerData() {
		// False tells the extension handler not to gather row beans, which matches
		// addHandlerRowBeanData discarding them.
		return false;
	}

	@Override
	public Locale getLocale() {
		return m_ixnSvc.getLocale();
    }

	@Override
    public boolean isAuditEnabled() {
	    return m_ixnSvc.isAuditEnabled();
    }

	@Override
    public void addAuditData(String key, Object data) {
	    // Audit entries are kept by the wrapped service, not by this object.
	    m_ixnSvc.addAuditData(key, data);
    }

	@Override
    public ListValueMap<String, Object> getAuditData() {
	    return m_ixnSvc.getAuditData();
    }

	@Override
    public String toString() {
		// Yields, for example, "ixnType [null]" when the service has no interaction type, since
		// StringBuilder appends null as the text null.
		return new StringBuilder()
			.append("ixnType [") //$NON-NLS-1$
			.append(m_ixnSvc.getIxnType())
			.append("]").toString(); //$NON-NLS-1$
	}

	@Override
	public Context getContext() {
		return m_ixnSvc.getContext();
	}

	@Override
	public AudMode getAudMode() {
		return m_ixnSvc.getAudMode();
	}

}
