/*
 * Stand-in for the application server's user registry (com.ibm.websphere.security.UserRegistry,
 * bound in JNDI as "UserRegistry"): users, passwords and groups are read from a properties file
 * named by the system property hub.userRegistry.file, in the form
 *   user.<login>=<password>
 *   group.<name>=<login>,<login>
 */
package com.cyrelor.stub.security;

import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * User registry over a properties file, read once at construction.
 */
public class FileUserRegistry implements UserRegistry {

    /** System property naming the registry file. */
    public static final String FILE_PROPERTY = "hub.userRegistry.file";

    private final Map<String, String> m_passwords = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> m_groups = new LinkedHashMap<String, List<String>>();

    /**
     * Reads the file named by {@link #FILE_PROPERTY}.
     */
    public FileUserRegistry() throws IOException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) {
            throw new IOException("System property " + FILE_PROPERTY + " is not set");
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            props.load(in);
        }
        for (String key : props.stringPropertyNames()) {
            String value = props.getProperty(key).trim();
            if (key.startsWith("user.")) {
                m_passwords.put(key.substring(5), value);
            } else if (key.startsWith("group.")) {
                List<String> logins = new ArrayList<String>();
                for (String login : value.split(",")) {
                    if (login.trim().length() > 0) {
                        logins.add(login.trim());
                    }
                }
                m_groups.put(key.substring(6), logins);
            }
        }
    }

    @Override
    public String checkPassword(String userSecurityName, String password) throws WSSecurityException {
        String expected = m_passwords.get(userSecurityName);
        if (expected == null || password == null || !expected.equals(password)) {
            throw new WSSecurityException("Password check failed for user '" + userSecurityName + "'");
        }
        return userSecurityName;
    }

    @Override
    public List getGroupsForUser(String userSecurityName) throws WSSecurityException {
        if (!m_passwords.containsKey(userSecurityName)) {
            throw new WSSecurityException("Unknown user '" + userSecurityName + "'");
        }
        List<String> groups = new ArrayList<String>();
        for (Map.Entry<String, List<String>> group : m_groups.entrySet()) {
            if (group.getValue().contains(userSecurityName)) {
                groups.add(group.getKey());
            }
        }
        return groups;
    }

    @Override
    public Result getGroups(String pattern, int limit) {
        String[] parts = pattern.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        Pattern p = Pattern.compile(regex.toString());
        List<String> names = new ArrayList<String>();
        for (String name : m_groups.keySet()) {
            if (p.matcher(name).matches() && (limit <= 0 || names.size() < limit)) {
                names.add(name);
            }
        }
        // This stub's Result has no hasMore flag, unlike WebSphere's Result, so a list cut short
        // by limit looks the same as a complete one.
        return new Result(names);
    }

    @Override
    public Result getUsersForGroup(String groupSecurityName, int limit) throws WSSecurityException {
        List<String> logins = m_groups.get(groupSecurityName);
        if (logins == null) {
            throw new WSSecurityException("Unknown group '" + groupSecurityName + "'");
        }
        List<String> names = new ArrayList<String>(limit > 0 && logins.size() > limit ? logins.subList(0, limit) : logins);
        return new Result(names);
    }
}
