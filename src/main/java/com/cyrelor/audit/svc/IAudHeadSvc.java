package com.cyrelor.audit.svc;

import com.cyrelor.api.util.ContextManager;
import com.cyrelor.api.util.IxnException;
import java.util.Map;
import java.util.Set;
import madison.mpi.AudHead;
import madison.mpi.UsrHead;

/**
 * Reads audit heads by audit record number.
 */
public interface IAudHeadSvc {

    void setContextManager(ContextManager contextManager);

    /** Returns the audit heads of the numbers, keyed by number, read as the given user. */
    Map<Long, AudHead> getAudHeads(UsrHead usrHead, Set<Long> audRecnos) throws IxnException;
}
