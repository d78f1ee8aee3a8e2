package com.cyrelor.api.util;

import madison.mpi.IxnSvc;

/**
 * An interaction that returned false, with its error code, SMT code and error text.
 */
public class IxnException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int m_smtErrCode;

    public IxnException(IxnSvc ixn) {
        super(ixn.getIxnType() + " failed: " + ixn.getErrCode() + " (" + ixn.getSmtErrCode() + ") "
            + ixn.getErrText());
        m_smtErrCode = ixn.getSmtErrCode();
    }

    public int getSmtErrCode() {
        return m_smtErrCode;
    }
}
