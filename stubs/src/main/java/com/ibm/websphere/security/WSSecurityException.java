/*
 * Stand-in for the application server's user registry API (com.ibm.websphere.security), which is
 * not available here.
 */
package com.ibm.websphere.security;

/**
 * A user registry failure: unknown entry, wrong password or unreadable registry.
 */
public class WSSecurityException extends Exception {

    private static final long serialVersionUID = 1L;

    public WSSecurityException(String message) {
        super(message);
    }
}
