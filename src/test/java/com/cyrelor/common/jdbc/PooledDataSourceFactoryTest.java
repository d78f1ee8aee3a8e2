package com.cyrelor.common.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The pooled DataSource the server's start builds, against the local PostgreSQL. */
class PooledDataSourceFactoryTest {

    @Test
    void pooledDataSourceConnectsWithPrefixedProperties() throws Exception {
        Properties props = new Properties();
        props.setProperty("db.className", "org.postgresql.ds.PGSimpleDataSource");
        props.setProperty("db.url", System.getProperty("hub.db.url", "jdbc:postgresql://127.0.0.1:5432/test"));
        props.setProperty("db.user", System.getProperty("hub.db.user", "postgres"));
        PooledDataSourceFactory factory = new PooledDataSourceFactory();
        factory.setPropertyPrefix("db.");
        factory.setProperties(props);
        factory.init();
        try (Connection c = factory.getDataSource().getConnection();
                ResultSet rs = c.createStatement().executeQuery("select 41 + 1")) {
            rs.next();
            assertEquals(42, rs.getInt(1));
        } finally {
            factory.destroy();
        }
    }

    @Test
    void aesPasswordNeedsKeyFile() {
        Properties props = new Properties();
        props.setProperty("className", "org.postgresql.ds.PGSimpleDataSource");
        props.setProperty("password3", "x");
        PooledDataSourceFactory factory = new PooledDataSourceFactory();
        factory.setProperties(props);
        RuntimeException e = assertThrows(RuntimeException.class, factory::init);
        assertEquals("aeskeyfile not set.", e.getMessage());
    }
}
