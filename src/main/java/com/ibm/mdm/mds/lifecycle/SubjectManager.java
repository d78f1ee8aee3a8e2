package com.ibm.mdm.mds.lifecycle;

import com.ibm.websphere.security.UserRegistry;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs actions as the subject of a configured user. {@link #init()} logs the user in against the
 * user registry bound in JNDI as "UserRegistry"; with no user name configured the actions run
 * without a subject.
 */
public class SubjectManager {

    private static final Log log = LogFactory.getLog(SubjectManager.class);

    private final String m_userName;
    private final String m_password;
    private final String m_realm;
    private final String m_name;
    private Subject m_subject;

    public SubjectManager(String userName, String password, String realm, String name) {
        m_userName = userName;
        m_password = password;
        m_realm = realm;
        m_name = name;
    }

    /**
     * Checks the password in the user registry and builds the subject.
     */
    public synchronized void init() throws Exception {
        if (m_userName == null || m_userName.length() == 0) {
            log.info(m_name + ": no user configured, running without a subject");
            m_subject = null;
            return;
        }
        UserRegistry registry = (UserRegistry) new InitialContext().lookup("UserRegistry");
        final String securityName = registry.checkPassword(m_userName, m_password);
        Principal principal = new Principal() {
            public String getName() {
                return m_realm == null ? securityName : m_realm + "/" + securityName;
            }
        };
        m_subject = new Subject(true, Collections.singleton(principal), Collections.emptySet(), Collections.emptySet());
        log.info(m_name + ": running as " + principal.getName());
    }

    /**
     * Runs the action as the subject (if any) and returns its result; the action's exception is
     * rethrown unwrapped.
     */
    public Object privilegedExecution(PrivilegedExceptionAction<?> action) throws Exception {
        Subject subject;
        synchronized (this) {
            subject = m_subject;
        }
        if (subject == null) {
            return action.run();
        }
        try {
            return Subject.doAs(subject, action);
        } catch (PrivilegedActionException e) {
            throw e.getException();
        }
    }
}
