package com.cyrelor.hub.ldap;

import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LdapUtils {

	public static final String copyright = "Licensed Materials -- Property "
			+ "of Acme\n(c) Copyright Acme Inc. 2013, 2014\nUS "
			+ "Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with "
			+ "Acme Inc.";
	
	private static Log log = LogFactory.getLog(LdapUtils.class);
	
	public static List<String> getInitiateGroupUsers(final String groupName) throws NamingException, WSSecurityException, RemoteException {
		
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("getInitiateGroupUsers: groupName '").append(groupName).append("'.").toString());
		}
		List<String> userNames = new ArrayList<String>();
		
		InitialContext ctx = new InitialContext();
		try {
		UserRegistry reg = (UserRegistry) ctx.lookup("UserRegistry");
		Result resultGroups = reg.getGroups(groupName, 0);
		if (resultGroups != null && resultGroups.getList() != null && resultGroups.getList().size() == 1) {
			Result resultUsers = reg.getUsersForGroup((String)resultGroups.getList().get(0), 0);
			if (resultUsers != null && resultUsers.getList() != null) {
				for (Object userNameObj : resultUsers.getList()) {
					String userSecurityName = (String) userNameObj;
					userNames.add(mapSecurityNameToShortName(userSecurityName));
				}
				return userNames;
			}
		}
		else {
			log.error(new StringBuilder("No group of which the name exactly matches groupName '").append(groupName).append("'.").toString());
		}
		return userNames;
		} finally {
			ctx.close();
		}
	}
	
	/**
	 * The method transforms a security name like "cn=user1,o=org,c=us" to a short name like "user1".
	 * 
	 * If there is no "=", then the user security name is used as the user short name directly.
	 *
	 * @param securityName the security name with the format "cn=user1,o=org,c=us".
	 * @return the short name with the format "user1".
	 */
	public static String mapSecurityNameToShortName(String securityName) {
		String shortName = "";
		
		int index = securityName.indexOf("="); 
		if (index== -1) { // this is case that there is no "=", then the user security name is used as the user short name directly 
			shortName = securityName;
		} else {
			int index1 = securityName.indexOf(",");
			if (index1 == -1) {
				shortName = securityName.substring(index+1);	
			} else {
				shortName = securityName.substring(index+1, index1);
			}
		}
		
		return shortName;
	}
}
