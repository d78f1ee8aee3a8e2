package com.cyrelor.hub.engine.logic;

import com.cyrelor.hub.metadata.MetadataCache;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.AudMode;
import madison.mpi.AuditableBean;
import madison.mpi.Context;
import madison.mpi.GrpHead;
import madison.mpi.IxnHead;
import madison.mpi.RowBeanData;
import madison.mpi.UsrHead;

/**
 * Data needed by IService objects
 */
public interface ServiceData extends AuditData {
    public static final String copyright = "Licensed Materials -- Property of Northwind\n(c) Copyright Northwind Ltd. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$

    /**
     * Redeclared from AuditData so it is part of this contract. EngineLogicData forwards each call
     * to its interaction service, so the data is stored in the service's audit map, not in the
     * data object.
     */
    @Override
    void addAuditData(String key, Object data);

    /**
     * Returns the cache for this instance.
     * 
     * @return MetadataCache for this instance
     */
    MetadataCache getCache();

	/**
	 * @return ctxP
	 */
	long getCtxP();
	
	/**
	 * @return ixnHead
	 */
	IxnHead getIxnHead();
	
	/**
	 * @return usrHead
	 */
	@Override
	UsrHead getUsrHead();
	
	/**
	 * @return audHead
	 */
	AudHead getAudHead();
	
	/**
	 * @return grpHeads
	 */
	Set<GrpHead> getGrpHeads();

	/**
	 * @return The list of new auditable beans
	 */
	List<AuditableBean> getNewAuditableBeans();

	/**
	 * @return The list of existing auditable beans
	 */
	List<AuditableBean> getExistingAuditableBeans();

	/**
	 * @return whether the extension handler should collect data whenever it receives a row bean.
	 */
	boolean collectHandlerData();

	/**
	 * Adds an extension handler row bean to the collection of handler beans.
	 * 
	 * @param rowBean
	 *            the row bean to register.
	 */
	void addHandlerRowBeanData(RowBeanData rowBean);

	Locale getLocale();
	
	Context getContext();

	/**
	 * @return the audit mode
	 */
	AudMode getAudMode();
}
