/*
 * Checks that init on a PooledDataSourceFactory whose properties carry password3 but no aeskeyfile
 * fails with a RuntimeException carrying that exact message.
 */
package com.cyrelor.common.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The pooled DataSource refuses an AES password without its key file. */
class PooledDataSourceFactoryTest {

    @Test
    void aesPasswordNeedsKeyFile() {
        Properties props = new Properties();
        props.setProperty("className", "org.postgresql.ds.PGSimpleDataSource");
        props.setProperty("password3", "x");
        PooledDataSourceFactory factory = new PooledDataSourceFactory();
        factory.setProperties(props);
        // init runs only after setProperties; assertThrows accepts any RuntimeException subtype,
        // so the message is what pins the cause.
        RuntimeException e = assertThrows(RuntimeException.class, factory::init);
        assertEquals("aeskeyfile not set.", e.getMessage());
    }
}
