/*
 * Defines the contract for work managers, each of which processes one entity queue row together
 * with its work rows. A metadata cache, context and engine are set on a manager before it runs.
 * Managers sort by an integer order key through Comparable and report whether they are enabled,
 * ready and suspended.
 */
package com.cyrelor.hub.queue.work.manager;

import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.metadata.MetadataCache;

import java.util.List;

import madison.mpi.Context;
import madison.mpi.EntQueRow;
import madison.mpi.SegDefBean;

public interface WrkMgr extends Comparable<WrkMgr> {
	public static final String copyright = "Licensed Materials -- Property of Northwind Systems\n"
			+ "(c) Copyright Northwind Systems 2013, 2014\n"
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with "
			+ "Northwind Systems.";

	public static enum RetCode {
		SUCCESS, ERROR_RECOVERABLE, ERROR_UNRECOVERABLE, ERROR_BUT_PROCEED, ERROR_SUSPEND_OPERATION, ERROR_OUT_OF_ORDER
	}

	public void setMetadataCache(MetadataCache metadataCache);

	public MetadataCache getMetadataCache();

	public void setContext(Context context);

	public Context getContext();

	public void setEngine(Engine engine);

	public Engine getEngine();

	public boolean getEnabledFlag();

	public int getOrderKey();

	public boolean ready();
	
	public boolean isSuspended();
	
	public void suspend();

	/**
	 * Handles one queue row of the given entity type with its list of work rows and reports the
	 * outcome as a RetCode.
	 */
	public RetCode execute(long ctxP, String entType, EntQueRow entQueRow, List<SegDefBean> wrkRowList);
}
