/*
 * Stand-in for the application server's user registry API (com.ibm.websphere.security), which is
 * not available here. Implemented by com.cyrelor.stub.security.FileUserRegistry.
 */
package com.ibm.websphere.security;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Users and groups known to the server.
 */
public interface UserRegistry extends Remote {

    /** Returns the user's security name if the password is right, else throws. */
    String checkPassword(String userSecurityName, String password) throws WSSecurityException, RemoteException;

    /** Returns the names of the groups the user belongs to. */
    List getGroupsForUser(String userSecurityName) throws WSSecurityException, RemoteException;

    /** Returns the group names matching the pattern ('*' matches any text); limit 0 means all. */
    Result getGroups(String pattern, int limit) throws WSSecurityException, RemoteException;

    /** Returns the user names of the group; limit 0 means all. */
    Result getUsersForGroup(String groupSecurityName, int limit) throws WSSecurityException, RemoteException;
}
