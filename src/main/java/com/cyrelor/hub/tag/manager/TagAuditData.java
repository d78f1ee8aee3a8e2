/*
 * Holds the audit details collected during a tag engine interaction: an optional user header and a
 * map of key/value entries. The interaction type is fixed to TAGENGINE, and whether auditing is
 * enabled is read from the global AuditLog setting on every call rather than stored per instance.
 */
package com.cyrelor.hub.tag.manager;

import com.ibm.mdm.mds.log.AuditLog;
import com.cyrelor.hub.engine.logic.AuditData;
import com.cyrelor.hub.util.ArrayListValueHashMap;
import com.cyrelor.hub.util.ListValueMap;

import madison.mpi.IxnType;
import madison.mpi.UsrHead;

public class TagAuditData implements AuditData {
	public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n" +
			   "(c) Copyright Sample Vendor 2013, 2014\n" +
			   "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	private UsrHead usrHead;
	/**
	 * Created empty in the constructor and never replaced, so getAuditData always returns this
	 * same live map.
	 */
	private ListValueMap<String, Object>auditData;

	public TagAuditData() {
		auditData = new ArrayListValueHashMap<String, Object>();
	}

	public UsrHead getUsrHead() {
		return usrHead;
	}
	public void setUsrHead(UsrHead usrHead) {
		this.usrHead = usrHead;
	}


	@Override
	public IxnType getIxnType() {
		return IxnType.TAGENGINE;
	}

	/* (non-Javadoc)
	 * @see com.cyrelor.hub.engine.logic.AuditData#isAuditEnabled()
	 */
	@Override
	public boolean isAuditEnabled() {
		return AuditLog.isAuditEnabled();
	}

	@Override
	public ListValueMap<String, Object> getAuditData() {
		return auditData;
	}


	@Override
	public void addAuditData(String key, Object value) {
		// Each call passes the pair to the map's add method instead of putting it directly.
		auditData.add(key, value);
	}

}
