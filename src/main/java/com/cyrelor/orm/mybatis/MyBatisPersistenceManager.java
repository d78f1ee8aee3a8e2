/*
 * Builds a MyBatis SqlSessionFactory over the given DataSource and hands out executor proxies
 * whose calls run in MyBatis sessions. Sessions are kept per thread as a stack: openSession
 * pushes, getCurrentSession reads the innermost and closeSession pops and closes it. An executor
 * proxy reuses the innermost session when there is one; otherwise it opens its own, commits or
 * rolls back after the call and closes it. refreshFactory rebuilds the configuration, and only
 * sessions opened afterwards use it.
 */
package com.cyrelor.orm.mybatis;

import com.cyrelor.common.database.DatabaseUtils;
import com.cyrelor.orm.PersistenceManager;
import com.cyrelor.orm.exception.DatabaseException;
import com.cyrelor.orm.exception.ExceptionFactory;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.io.VFS;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

/**
 * PersistenceManager over MyBatis. The configuration loads every mapper XML found under
 * <code>com/cyrelor/&#42;&#42;/mapper/</code> and registers the mapper interfaces of
 * <code>&#42;.orm.mybatis.mapper</code> that have no XML; a mapper that fails to load is logged and left out.
 * Executors of <code>com.cyrelor.orm.executor</code> are served by {@link GenericExecutor}; the executor
 * <code>x.orm.executor.FooExecutor</code> of a project package by the mapper <code>x.orm.mybatis.mapper.FooMapper</code>.
 * Both work in the session bound to the calling thread when the call is made.
 */
public class MyBatisPersistenceManager implements PersistenceManager<SqlSessionFactory, SqlSession>
{
    private static final Log log = LogFactory.getLog(MyBatisPersistenceManager.class);

    /**
     * Compared by exact package equality in resolve, so executors in subpackages of it take the
     * mapper path instead.
     */
    private static final String GENERIC_PACKAGE = "com.cyrelor.orm.executor";

    private final DataSource m_dataSource;

    /**
     * Volatile so that a factory replaced by refreshFactory on one thread is seen by openSession
     * on every other thread.
     */
    private volatile SqlSessionFactory m_factory;

    /** Sessions bound to the thread, innermost first. */
    private final ThreadLocal<Deque<SqlSession>> m_sessions = new ThreadLocal<Deque<SqlSession>>()
    {
        @Override
        protected Deque<SqlSession> initialValue()
        {
            // Each thread gets its own deque on first use, so sessions never cross threads; push,
            // peek and poll all work at the head, which makes it a stack.
            return new ArrayDeque<SqlSession>();
        }
    };

    public MyBatisPersistenceManager(DataSource dataSource)
    {
        m_dataSource = dataSource;
        // The factory is built eagerly, so a DatabaseException from listing the mapper resources
        // makes construction fail.
        DatabaseUtils.detectDatabase(dataSource);
        m_factory = buildFactory();
    }

    @Override
    public SqlSessionFactory getFactory()
    {
        return m_factory;
    }

    @Override
    public void refreshFactory()
    {
        m_factory = buildFactory();
    }

    private SqlSessionFactory buildFactory()
    {
        Configuration cfg = new Configuration(new Environment("hub", new JdbcTransactionFactory(), m_dataSource));
        cfg.setMapUnderscoreToCamelCase(true);
        try
        {
            // One listing serves both passes below; entries are classpath paths such as
            // com/cyrelor/orm/mybatis/mapper/UserMapper.xml.
            java.util.List<String> resources = VFS.getInstance().list("com/cyrelor");
            for (String path : resources)
            {
                // matches needs the whole path to fit, so the file must sit directly in a
                // directory named mapper; a/mapper/x/Y.xml is skipped.
                if (path.matches(".*/mapper/[^/]+\\.xml"))
                {
                    try
                    {
                        InputStream in = Resources.getResourceAsStream(path);
                        try
                        {
                            new XMLMapperBuilder(in, cfg, path, cfg.getSqlFragments()).parse();
                        }
                        finally
                        {
                            in.close();
                        }
                    }
                    catch (Throwable t)
                    {
                        // A broken XML file is logged and skipped, and the remaining files still
                        // load.
                        log.error("mapper XML " + path + " not loaded", t);
                    }
                }
            }
            for (String path : resources)
            {
                // The [^/$] class leaves out nested classes, whose file names contain $.
                if (path.matches(".*/orm/mybatis/mapper/[^/$]+Mapper\\.class"))
                {
                    try
                    {
                        // Strips .class (6 chars) and turns slashes into dots:
                        // com/cyrelor/orm/mybatis/mapper/UserMapper.class becomes
                        // com.cyrelor.orm.mybatis.mapper.UserMapper.
                        Class<?> mapper = Resources.classForName(path.substring(0, path.length() - 6).replace('/', '.'));
                        // hasMapper skips interfaces that the XML pass already bound, since
                        // Configuration.addMapper rejects a type it already knows.
                        if (mapper.isInterface() && !cfg.hasMapper(mapper))
                        {
                            cfg.addMapper(mapper);
                        }
                    }
                    catch (Throwable t)
                    {
                        log.warn("mapper " + path + " not registered: " + t);
                    }
                }
            }
        }
        catch (java.io.IOException e)
        {
            throw new DatabaseException("cannot list the mapper resources", e, false);
        }
        return new SqlSessionFactoryBuilder().build(cfg);
    }

    @Override
    public SqlSession getCurrentSession()
    {
        return m_sessions.get().peek();
    }

    @Override
    public SqlSession openSession()
    {
        // false turns auto-commit off, so work stays uncommitted until commit; the new session
        // becomes the thread's innermost.
        SqlSession session = m_factory.openSession(false);
        m_sessions.get().push(session);
        return session;
    }

    @Override
    public void closeSession()
    {
        // poll takes the head, the innermost session, and yields null on an empty stack, so a
        // surplus close does nothing.
        SqlSession session = m_sessions.get().poll();
        if (session != null)
        {
            session.close();
        }
    }

    @Override
    public void flushCurrentSession()
    {
        SqlSession session = getCurrentSession();
        if (session != null)
        {
            session.flushStatements();
        }
    }

    @Override
    public <E> E getExecutor(final Class<E> type, final boolean flush)
    {
        // The target is resolved on every call rather than once, so the proxy always works in
        // whichever session is current at call time.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                if (method.getDeclaringClass() == Object.class)
                {
                    return method.invoke(this, args);
                }
                // without a session bound to the thread, each call runs in a transaction of its own
                SqlSession bound = getCurrentSession();
                // Opening pushes the new session, so executor calls nested inside this one see it
                // as current and leave the commit to this call.
                SqlSession session = bound != null ? bound : openSession();
                try
                {
                    Object result = method.invoke(resolve(type, session), args);
                    if (flush)
                    {
                        // With flush set, batched statements reach the database right after each
                        // call, also inside a bound session.
                        session.flushStatements();
                    }
                    if (bound == null)
                    {
                        try
                        {
                            // Only a session opened here is committed; a bound one is left to its
                            // owner. Commit failures are translated with true, failures of the
                            // call itself with false.
                            session.commit(true);
                        }
                        catch (Throwable t)
                        {
                            throw ExceptionFactory.translate(t, true);
                        }
                    }
                    return result;
                }
                catch (InvocationTargetException e)
                {
                    // Only exceptions thrown by the target method land here; a failed rollback is
                    // merely logged so the call's own cause is still the one thrown.
                    if (bound == null)
                    {
                        try
                        {
                            session.rollback(true);
                        }
                        catch (Throwable t)
                        {
                            log.warn("rollback failed: " + t);
                        }
                    }
                    throw ExceptionFactory.translate(e.getCause(), false);
                }
                finally
                {
                    if (bound == null)
                    {
                        // Pops the session pushed above; this holds only if every session opened
                        // during the call was closed again.
                        closeSession();
                    }
                }
            }
        }));
    }

    /** The executor of the given type working in the session. */
    private <E> Object resolve(Class<E> type, SqlSession session)
    {
        String name = type.getName();
        // com.cyrelor.orm.executor.FooExecutor gets a GenericExecutor over the session's JDBC
        // connection.
        if (type.getPackage().getName().equals(GENERIC_PACKAGE))
        {
            return GenericExecutor.create(type, session.getConnection());
        }
        int i = name.lastIndexOf(".orm.executor.");
        if (i > 0 && name.endsWith("Executor"))
        {
            // Drops the 8 letters of Executor: x.orm.executor.OrderExecutor maps to
            // x.orm.mybatis.mapper.OrderMapper.
            String mapperName = name.substring(0, i) + ".orm.mybatis.mapper."
                + type.getSimpleName().substring(0, type.getSimpleName().length() - 8) + "Mapper";
            try
            {
                // false skips static initialisation; the interface must also be registered in the
                // session's configuration, otherwise resolution falls through to the exception.
                Class<?> mapper = Class.forName(mapperName, false, type.getClassLoader());
                if (session.getConfiguration().hasMapper(mapper))
                {
                    return session.getMapper(mapper);
                }
            }
            catch (ClassNotFoundException e)
            {
                // no mapper interface
            }
        }
        // Reached for names outside the pattern and for a mapper class that is missing or not
        // registered.
        throw new DatabaseException("no mapper for executor " + name, null, false);
    }
}
