/*
 * Subclass of the MPI interaction service that exposes its inherited input and output fields
 * through plain getters and setters. Code outside the class can then prepare a service before
 * decoding a client message and read the results afterwards. The overridden accessors only
 * delegate to the superclass. Recorder uses it to install empty input row lists, decode a message
 * into the service, and then read back the member rows, interaction type and login.
 */
package com.cyrelor.hub.interceptor;

import madison.mpi.AudRowList;
import madison.mpi.Context;
import madison.mpi.DicRowList;
import madison.mpi.IxnSvc;
import madison.mpi.IxnType;
import madison.mpi.MemRowList;
import madison.mpi.Msg;

public class IxnSvcWrapper extends IxnSvc {

	public static final String copyright = "Licensed Materials -- Property of Example Systems\n" 
		+ "(c) Copyright Example Systems 2013, 2014\n" 
		+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";

	/**
	 * Starts with type UNKNOWN; Recorder uses this constructor and reads the interaction type back
	 * only after decoding.
	 */
	public IxnSvcWrapper(Context ctx) {
		super(ctx, IxnType.UNKNOWN);
	}

	public IxnSvcWrapper(Context ctx, IxnType ixnType) {
		super(ctx, ixnType);
	}
	
	@Override
	public Context getContext() {
		return super.getContext();
	}
	
	@Override
	public String getUsrLogin() {
		return super.getUsrLogin();
	}
	
	@Override
	public String getUsrPass() {
		return super.getUsrPass();
	}
	
	@Override
	public void setUsrLogin(String login) {
		super.setUsrLogin(login);
	}
	
	@Override
	public void setUsrPass(String pass) {
		super.setUsrPass(pass);
	}
	
	@Override
	public String getViewName() {
		return super.getViewName();
	}

	/**
	 * The m_ fields behind these accessors are inherited from IxnSvc, not declared here; each
	 * accessor reads or writes one of them directly, with no checks.
	 */
	public AudRowList getInpAudRowList() {
		return m_inpAudRowList;
	}

	public void setInpAudRowList(AudRowList inpAudRowList) {
		m_inpAudRowList = inpAudRowList;
	}

	public DicRowList getInpDicRowList() {
		return m_inpDicRowList;
	}

	public void setInpDicRowList(DicRowList inpDicRowList) {
		m_inpDicRowList = inpDicRowList;
	}

	public String getInpMcbString() {
		return m_inpMcbString;
	}

	public void setInpMcbString(String inpMcbString) {
		m_inpMcbString = inpMcbString;
	}

	public MemRowList getInpMemRowList() {
		return m_inpMemRowList;
	}

	public void setInpMemRowList(MemRowList inpMemRowList) {
		m_inpMemRowList = inpMemRowList;
	}

	public int getDicVerno() {
		return m_dicVerno;
	}

	public void setDicVerno(int dicVerno) {
		m_dicVerno = dicVerno;
	}

	public int getErrno() {
		return m_errno;
	}

	public void setErrno(int errno) {
		m_errno = errno;
	}

	public AudRowList getOutAudRowList() {
		return m_outAudRowList;
	}

	public void setOutAudRowList(AudRowList outAudRowList) {
		m_outAudRowList = outAudRowList;
	}

	public DicRowList getOutDicRowList() {
		return m_outDicRowList;
	}

	public void setOutDicRowList(DicRowList outDicRowList) {
		m_outDicRowList = outDicRowList;
	}

	public void setOutMcbString(String outMcbString) {
		m_outMcbString = outMcbString;
	}

	public MemRowList getOutMemRowList() {
		return m_outMemRowList;
	}

	public void setOutMemRowList(MemRowList outMemRowList) {
		m_outMemRowList = outMemRowList;
	}

	public String getOutMsgString() {
		return m_outMsgString;
	}

	public void setOutMsgString(String outMsgString) {
		m_outMsgString = outMsgString;
	}

	public int getRetCode() {
		return m_retCode;
	}

	public void setRetCode(int retCode) {
		m_retCode = retCode;
	}
	
	public void setRowsFound(int rowsFound) {
		m_rowsFound = rowsFound;
	}
	
	/**
	 * Returns the DDL message held by the service's network layer through getMpiNet, not a field
	 * of this class.
	 */
	public Msg getDDLMsg() {
		return getMpiNet().getDdlMsg();
	}
}
