/*
 * Gives work managers default state and behaviour, as a lifecycle listener that names
 * MetadataCache in its constructor. Setters store the cache, context, engine, enabled flag and
 * order key. Defaults are always ready, never suspended, a suspend that does nothing and an
 * execute that returns SUCCESS, so subclasses override only what they need.
 */
package com.cyrelor.hub.queue.work.manager;

import com.ibm.mdm.mds.lifecycle.LifecycleListener;
import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.metadata.MetadataCache;

import java.util.List;

import madison.mpi.Context;
import madison.mpi.EntQueRow;
import madison.mpi.SegDefBean;

import org.osgi.framework.BundleContext;

public abstract class WrkMgrBase extends LifecycleListener implements WrkMgr {
	public static final String copyright = "Licensed Materials -- Property of Northwind Systems\n"
			+ "(c) Copyright Northwind Systems 2013, 2014\n"
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with "
			+ "Northwind Systems.";
	
	private MetadataCache metadataCache;
	private Context context;
	private Engine engine;	
	private boolean enabledFlag;
	/**
	 * Defaults to 0, so managers that were never given a key sort together, ahead of any with
	 * positive keys.
	 */
	private int orderKey = 0;
	
	public WrkMgrBase(BundleContext context) {
		super(context, new Class[] { MetadataCache.class });
	}
	
	public void setMetadataCache(MetadataCache metadataCache) {
		this.metadataCache = metadataCache;
	}
	
	public MetadataCache getMetadataCache() {
		// Returns null until the listener reports started, even when a cache has already been set.
		return (isStarted() ? metadataCache : null);
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}

	public void setEngine(Engine engine) {
		this.engine = engine;
	}

	public Engine getEngine() {
		return engine;
	}
	
	public void setEnabledFlag(boolean enabledFlag) {
		this.enabledFlag = enabledFlag;
	}
	
	public boolean getEnabledFlag() {
		return enabledFlag;
	}
	
	public void setOrderKey(int orderKey) {
		this.orderKey = orderKey;
	}
	
	public int getOrderKey() {
		return orderKey;
	}

	@Override
	public boolean ready() {
		return true;
	}
	
	@Override
	public boolean isSuspended() {
		return false;
	}
	
	@Override
	public void suspend() {
	}

	@Override
	public int compareTo(WrkMgr o) {
		// Sorts ascending by order key. Integer.compareTo cannot overflow the way subtracting the
		// keys could, and keys 2 and 5 give a negative result.
		return Integer.valueOf(getOrderKey()).compareTo(Integer.valueOf(o.getOrderKey()));
	}
	
	public RetCode execute(long ctxP, String entType, EntQueRow entQueRow, List<SegDefBean> wrkRowList) {
		return RetCode.SUCCESS;
	}
}
