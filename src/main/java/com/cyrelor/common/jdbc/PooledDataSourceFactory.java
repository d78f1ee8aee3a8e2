/*
 * Wraps the raw data source in a commons-dbcp connection pool. Connections come from the raw
 * source through a connection factory, are pooled in a GenericObjectPool owned by this instance,
 * and are handed out by a PoolingDataSource over that pool. The poolable factory and its pool are
 * registered as configurable beans so prefixed properties also tune them, and destroy closes the
 * pool.
 */
package com.cyrelor.common.jdbc;

import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class PooledDataSourceFactory extends AbstractDataSourceFactory {

    public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * One pool per factory instance; wrapDataSource builds on it and destroy closes it.
     */
    private ObjectPool pool = new GenericObjectPool();

    @Override
    protected DataSource wrapDataSource(DataSource dataSource, Set<Object> configurableBeans) {
        ConnectionFactory connFactory = createConnectionFactory(dataSource);
        PoolableConnectionFactory poolConnFactory = createPoolableConnectionFactory(connFactory, pool);
        configurableBeans.add(poolConnFactory);
        configurableBeans.add(poolConnFactory.getPool());
        return createPoolingDataSource(connFactory, poolConnFactory);
    }

    protected ConnectionFactory createConnectionFactory(DataSource dataSource) {
        return new DataSourceConnectionFactory(dataSource);
    }

    protected PoolableConnectionFactory createPoolableConnectionFactory(ConnectionFactory connFactory, ObjectPool pool) {
        // The arguments after the pool mean no statement pool factory, no validation query,
        // read-only off and auto-commit on for new connections.
        return new PoolableConnectionFactory(connFactory, pool, null, null, false, true);
    }

    protected PoolingDataSource createPoolingDataSource(ConnectionFactory connFactory,
            PoolableConnectionFactory poolConnFactory) {
        // Draws connections from the pool held by the poolable factory, which is the pool field
        // passed in by wrapDataSource.
        return new PoolingDataSource(poolConnFactory.getPool());
    }

    public void destroy() throws Exception {
        pool.close();
    }

}
