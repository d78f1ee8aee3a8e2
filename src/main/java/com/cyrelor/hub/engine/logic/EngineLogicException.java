package com.cyrelor.hub.engine.logic;

import com.cyrelor.hub.util.messages.Messages;

import java.util.Locale;

import madison.mpi.ErrCode;

/**
 * Runtime exception carrying an error code, an SMT code and a localized SMT
 * message.
 */
public class EngineLogicException extends RuntimeException {

    public static final String copyright = "Licensed Materials -- Property of Northwind\n(c) Copyright Northwind Ltd. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$

    /** Error code */
    private int m_errCode;

    /** SMT code */
    private int m_smtCode;

    /**
     * SMT Message
     */
    private String m_smtMessage;

    /**
     * Constructs a new instance with a null message
     */
    public EngineLogicException() {
    }

    /**
     * Constructs a new instance wrapping a cause, with an internal error code
     * 
     * @param cause
     *            the wrapped exception
     */
    public EngineLogicException(Throwable cause) {
        // Wrapping a cause always records EINTERNAL. The SMT code stays 0 and the SMT message
        // stays null.
        super(cause);
        m_errCode = ErrCode.EINTERNAL.toInt();
    }

    /**
     * Builds the message for the given SMT code, in en_US for the exception
     * message and in the given locale for the SMT message
     * 
     * @param locale
     *            locale
     * @param errCode
     *            error code
     * @param smtCode
     *            SmartCode
     * @param args
     *            Arguments for the SmartMsg
     */
    public EngineLogicException(Locale locale, ErrCode errCode, int smtCode,
        Object... args) {
        // getMessage is always en_US text, whatever locale is passed. Only getSmtMessage uses the
        // caller's locale. Both use the key "KernelSmtCode." plus the code, e.g.
        // "KernelSmtCode.12".
        super(Messages.format("KernelSmtCode." + smtCode, //$NON-NLS-1$
                new Locale("en", "US"), args)); //$NON-NLS-1$ //$NON-NLS-2$

        m_smtMessage = Messages.format("KernelSmtCode." + smtCode, locale, //$NON-NLS-1$
            args);

        // A null errCode throws NullPointerException here, after both messages have been
        // formatted.
        m_errCode = errCode.toInt();
        m_smtCode = smtCode;
    }

    public int getErrCode() {
        return m_errCode;
    }

    public int getSmtCode() {
        return m_smtCode;
    }

    public String getSmtMessage() {
        return m_smtMessage;
    }
}
