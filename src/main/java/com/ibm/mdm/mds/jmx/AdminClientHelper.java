package com.ibm.mdm.mds.jmx;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerDelegate;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.rmi.ssl.SslRMIClientSocketFactory;

/**
 * Connects to a server's JMX connector (service:jmx:rmi:///jndi/rmi://host:port/jmxrmi).
 */
public final class AdminClientHelper {

    private AdminClientHelper() {
    }

    /**
     * Opens a connection. With admin security on, the user and password are sent as credentials
     * over SSL, with the trust and key stores (when given) as the JVM's SSL stores.
     */
    public static Object getAdminClient(String host, int port, boolean adminSecurityEnabled, String user,
        String password, File trustStoreFile, String trustStorePassword, File keyStoreFile,
        String keyStorePassword) throws Exception {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
        Map<String, Object> env = new HashMap<String, Object>();
        if (adminSecurityEnabled) {
            if (trustStoreFile != null) {
                System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
            }
            if (keyStoreFile != null) {
                System.setProperty("javax.net.ssl.keyStore", keyStoreFile.getPath());
                System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
            }
            env.put(JMXConnector.CREDENTIALS, new String[] { user, password });
            env.put("com.sun.jndi.rmi.factory.socket", new SslRMIClientSocketFactory());
        }
        return new AdminClient(JMXConnectorFactory.connect(url, env));
    }

    /**
     * An open JMX connection.
     */
    public static class AdminClient implements Closeable {

        private final JMXConnector m_connector;

        AdminClient(JMXConnector connector) {
            m_connector = connector;
        }

        public MBeanServerConnection getConnection() {
            try {
                return m_connector.getMBeanServerConnection();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The name of the server's MBean server delegate. */
        public ObjectName getServerMBean() {
            return MBeanServerDelegate.DELEGATE_NAME;
        }

        /** Closes the connection. */
        public void close() throws IOException {
            m_connector.close();
        }
    }
}
