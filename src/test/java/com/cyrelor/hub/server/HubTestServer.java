package com.cyrelor.hub.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import madison.mpi.Context;
import madison.mpi.IxnSvc;
import madison.mpi.IxnType;

import org.w3c.dom.Element;

import com.cyrelor.common.database.DatabaseUtils;
import com.cyrelor.common.jdbc.PooledDataSourceFactory;
import com.cyrelor.hub.job.JobSpec;
import com.cyrelor.hub.job.remote.IJobHandler;
import com.cyrelor.hub.job.remote.JobHandlerFactory;

/**
 * A hub server started as HubServer.main does, on a fresh random schema and free ports, for tests
 * (one per test class). stop() stops it and drops the schema. Extra configuration keys (e.g. a
 * manager's enabled switch) are given to start. Also the plumbing several tests share.
 */
public class HubTestServer
{
    /** Login and password of the seeded system user in the default user file. */
    public static final String USER = "system";
    public static final String PASSWORD = "system";

    public final HubServer server;
    public final Properties config;
    private final String schema;
    public int port;
    private Context ctx;

    private HubTestServer(Properties config)
    {
        this.config = config;
        this.schema = config.getProperty("db.currentSchema");
        this.server = new HubServer(config);
    }

    public static HubTestServer start() throws Exception
    {
        return start(new Properties());
    }

    /**
     * Starts the server with the extra configuration; the setup statements run in the schema before
     * the start, so that the metadata cache loads what they insert.
     */
    public static HubTestServer start(Properties extra, String... setup) throws Exception
    {
        Properties config = HubServer.loadConfig(null);
        config.setProperty("db.currentSchema", "t_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        config.setProperty("mpinet.port", "0");
        config.setProperty("jmx.port", String.valueOf(freePort()));
        config.setProperty("felix.storage", Files.createTempDirectory("felix").toString());
        config.putAll(extra);
        HubTestServer test = new HubTestServer(config);
        if (setup.length > 0)
        {
            dataSource(test.schema).destroy();
            test.sql(setup);
        }
        test.server.start();
        test.port = test.server.getMpiNetPort();
        return test;
    }

    /** Configuration whose user registry file (userRegistry.file) holds the lines given. */
    public static Properties users(String lines) throws IOException
    {
        File users = File.createTempFile("hub-users", ".properties");
        users.deleteOnExit();
        Files.write(users.toPath(), lines.getBytes("UTF-8"));
        Properties extra = new Properties();
        extra.setProperty("userRegistry.file", users.getPath());
        return extra;
    }

    /** A pooled DataSource of the configured database on the schema, which it creates with its tables and seed rows. */
    public static PooledDataSourceFactory dataSource(String schema) throws Exception
    {
        Properties config = HubServer.loadConfig(null);
        config.setProperty("db.currentSchema", schema);
        PooledDataSourceFactory factory = new PooledDataSourceFactory();
        factory.setPropertyPrefix("db.");
        factory.setProperties(config);
        factory.init();
        DatabaseUtils.createSchema(factory.getDataSource(), schema);
        return factory;
    }

    /** A client context of the system user. */
    public Context connect()
    {
        return new Context("localhost", port, USER, PASSWORD);
    }

    /** The context of the system user that the test class shares; stop() disconnects it. */
    public Context ctx()
    {
        if (ctx == null)
        {
            ctx = connect();
        }
        return ctx;
    }

    /** Runs the interaction in ctx() with the args as its argsExt; returns it with its result or error. */
    public IxnSvc call(IxnType type, Object... args)
    {
        return run(type, args);
    }

    /** Runs the interaction in ctx() with the given argsExt; returns it with its result or error. */
    public IxnSvc run(IxnType type, Object argsExt)
    {
        IxnSvc ixn = new IxnSvc(ctx(), type);
        ixn.setArgsExt(argsExt);
        ixn.execute(null);
        return ixn;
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

    /** The rows of the query in the test schema, each as its columns joined by spaces. */
    public List<String> rows(String query) throws SQLException
    {
        List<String> rows = new ArrayList<String>();
        Connection con = db();
        try
        {
            ResultSet rs = con.createStatement().executeQuery(query);
            while (rs.next())
            {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                {
                    row.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        finally
        {
            con.close();
        }
        return rows;
    }

    /** The rows of the query joined by ',', once they equal expected (null: once there are any), or after 20 s. */
    public String await(String query, String expected) throws Exception
    {
        String result = null;
        for (int i = 0; i < 200; i++)
        {
            result = String.join(",", rows(query));
            if (expected == null ? result.length() > 0 : result.equals(expected))
            {
                break;
            }
            Thread.sleep(100);
        }
        return result;
    }

    /** Stops the server and drops the schema. */
    public void stop() throws SQLException
    {
        if (ctx != null)
        {
            ctx.disconnect();
        }
        server.stop();
        sql("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(java.nio.file.Paths.get(config.getProperty("felix.storage"))))
        {
            files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(java.io.File::delete);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The spec the JobHandlerFactory handler of the name makes of the job element. */
    public static JobSpec jobSpec(String name, String xml) throws Exception
    {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        IJobHandler handler = JobHandlerFactory.getInstance().getJobHandler(name);
        handler.init(name, e, ".");
        return handler.getJobSpec();
    }

    /** Adds to the logger a handler that collects its messages; returns the handler. */
    public static Handler collect(Logger logger, final Collection<String> messages)
    {
        Handler handler = new Handler()
        {
            @Override
            public void publish(LogRecord record)
            {
                messages.add(record.getMessage());
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        };
        logger.addHandler(handler);
        return handler;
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
