package com.cyrelor.hub.engine.logic;

import com.cyrelor.hub.util.ListValueMap;
import madison.mpi.IxnType;
import madison.mpi.UsrHead;

/**
 * What the audit log writes about one interaction: its type, user and audit entries.
 */
public interface AuditData {

    IxnType getIxnType();

    UsrHead getUsrHead();

    boolean isAuditEnabled();

    /** The audit entries, by key. */
    ListValueMap<String, Object> getAuditData();

    void addAuditData(String key, Object data);
}
