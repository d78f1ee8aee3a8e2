package com.cyrelor.hub.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;

import madison.mpi.Context;

/**
 * A hub server started as HubServer.main does, on a fresh random schema and free ports, for tests
 * (one per test class). stop() stops it and drops the schema. Extra configuration keys (e.g. a
 * manager's enabled switch) are given to start.
 */
public class HubTestServer
{
    /** Login and password of the seeded system user in the default user file. */
    public static final String USER = "system";
    public static final String PASSWORD = "system";

    public final HubServer server;
    public final Properties config;
    public final String schema;
    public final int port;

    private HubTestServer(Properties config) throws Exception
    {
        this.config = config;
        this.schema = config.getProperty("db.currentSchema");
        this.server = new HubServer(config);
        server.start();
        this.port = server.getMpiNetPort();
    }

    public static HubTestServer start() throws Exception
    {
        return start(new Properties());
    }

    public static HubTestServer start(Properties extra) throws Exception
    {
        Properties config = HubServer.loadConfig(null);
        config.setProperty("db.currentSchema", "t_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        config.setProperty("mpinet.port", "0");
        config.setProperty("jmx.port", String.valueOf(freePort()));
        config.setProperty("felix.storage", Files.createTempDirectory("felix").toString());
        config.putAll(extra);
        return new HubTestServer(config);
    }

    /** A client context of the system user. */
    public Context connect()
    {
        return new Context("localhost", port, USER, PASSWORD);
    }

    /** A JDBC connection whose search path is the test schema. */
    public Connection db() throws SQLException
    {
        Properties props = new Properties();
        props.setProperty("user", config.getProperty("db.user"));
        props.setProperty("currentSchema", schema);
        return DriverManager.getConnection(config.getProperty("db.url"), props);
    }

    /** Runs the statements in the test schema. */
    public void sql(String... statements) throws SQLException
    {
        Connection con = db();
        try
        {
            Statement st = con.createStatement();
            for (String statement : statements)
            {
                st.execute(statement);
            }
        }
        finally
        {
            con.close();
        }
    }

    /** Stops the server and drops the schema. */
    public void stop() throws SQLException
    {
        server.stop();
        Connection con = db();
        try
        {
            Statement st = con.createStatement();
            st.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
            st.close();
        }
        finally
        {
            con.close();
        }
    }

    private static int freePort() throws IOException
    {
        ServerSocket socket = new ServerSocket(0);
        try
        {
            return socket.getLocalPort();
        }
        finally
        {
            socket.close();
        }
    }
}
