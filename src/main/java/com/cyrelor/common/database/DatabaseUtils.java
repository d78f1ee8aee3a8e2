package com.cyrelor.common.database;

import com.cyrelor.orm.PersistenceUtils;
import com.cyrelor.orm.criteria.Conjunction;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.jdbc.ScriptRunner;

/**
 * The database in use, and the creation of the hub schema.
 */
public final class DatabaseUtils
{
    /** DDL of the hub tables (idempotent). */
    private static final String SCHEMA_SCRIPT = "schema/hub-schema.sql";

    /** The areas' own tables and dictionary rows (idempotent), run after {@link #SCHEMA_SCRIPT} in this order. */
    private static final String[] AREA_SCRIPTS = {"schema/hub-dictionary.sql", "schema/hub-history.sql",
        "schema/hub-relationship.sql", "schema/hub-tag.sql", "schema/hub-queue.sql", "schema/hub-views.sql"};

    /** Seed rows, loaded when the user table is empty. */
    private static final String SEED_SCRIPT = "schema/hub-seed.sql";

    private static volatile Database s_database;

    private DatabaseUtils()
    {
    }

    /**
     * The database product found by {@link #detectDatabase(DataSource)}, or null.
     * @return Database
     */
    public static Database getDatabase()
    {
        return s_database;
    }

    /**
     * Finds the database product behind the data source.
     * @param dataSource data source
     * @return Database
     */
    public static Database detectDatabase(DataSource dataSource)
    {
        try
        {
            Connection conn = dataSource.getConnection();
            try
            {
                s_database = Database.fromProductName(conn.getMetaData().getDatabaseProductName());
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("cannot reach the database", e);
        }
        return s_database;
    }

    /**
     * Creates the schema if missing, creates the hub tables in it and seeds them when the user
     * table is empty. The data source's connections must use the schema (e.g. <code>currentSchema</code>).
     * @param dataSource data source
     * @param schemaName schema name
     * @throws SQLException on a database failure
     */
    public static void createSchema(DataSource dataSource, String schemaName) throws SQLException
    {
        Conjunction.checkName(schemaName);
        Connection conn = dataSource.getConnection();
        try
        {
            boolean autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(true);
            Statement st = conn.createStatement();
            try
            {
                st.execute("CREATE SCHEMA IF NOT EXISTS " + schemaName);
                st.execute("SET search_path TO " + schemaName);
                runScript(conn, SCHEMA_SCRIPT);
                for (String script : AREA_SCRIPTS)
                {
                    runScript(conn, script);
                }
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM mpi_usrhead");
                rs.next();
                if (rs.getLong(1) == 0)
                {
                    runScript(conn, SEED_SCRIPT);
                }
                createEntityTypeTables(st);
            }
            finally
            {
                st.close();
                conn.setAutoCommit(autoCommit);
            }
        }
        finally
        {
            conn.close();
        }
    }

    /**
     * Gives every entity type of the dictionary its own copy of the tables kept per entity type,
     * modelled on those of entity type "id" (mpi_&lt;segment&gt;_id).
     */
    private static void createEntityTypeTables(Statement st) throws SQLException
    {
        List<String> entTypes = new ArrayList<String>();
        List<String> segments = new ArrayList<String>();
        ResultSet rs = st.executeQuery("SELECT lower(enttype) FROM mpi_enttype WHERE lower(enttype) <> 'id'");
        while (rs.next())
        {
            entTypes.add(rs.getString(1));
        }
        rs = st.executeQuery("SELECT substr(table_name, 5, length(table_name) - 7) FROM information_schema.tables"
            + " WHERE table_schema = current_schema() AND table_name LIKE 'mpi\\_%\\_id'");
        while (rs.next())
        {
            segments.add(rs.getString(1));
        }
        for (String entType : entTypes)
        {
            for (String segment : segments)
            {
                st.execute("CREATE TABLE IF NOT EXISTS " + PersistenceUtils.getEntitySegmentTableName(segment, entType)
                    + " (LIKE " + PersistenceUtils.getEntitySegmentTableName(segment, "id") + " INCLUDING ALL)");
            }
        }
    }

    private static void runScript(Connection conn, String resource) throws SQLException
    {
        Reader reader = new InputStreamReader(DatabaseUtils.class.getClassLoader().getResourceAsStream(resource),
                                              java.nio.charset.StandardCharsets.UTF_8);
        try
        {
            ScriptRunner runner = new ScriptRunner(conn);
            runner.setLogWriter(null);
            runner.setStopOnError(true);
            runner.setAutoCommit(true);
            runner.runScript(reader);
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                // nothing more to release
            }
        }
    }
}
