/*
 * Runs an engine logic inside a MyBatis session held by the persistence manager.
 * executeInNewTransaction opens a session, runs the logic, commits or rolls back, and always
 * closes the session. executeInExistingTransaction joins the current session, or starts a new one
 * when there is none. Failures from the logic are translated by ExceptionFactory before they
 * leave.
 */
package com.cyrelor.orm.mybatis;

import com.cyrelor.hub.engine.executor.EngineLogicBoundaryDelegate;
import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.orm.PersistenceManager;
import com.cyrelor.orm.exception.ExceptionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Transaction boundary of an interaction: a new MyBatis session per interaction, bound to the thread
 * so that nested logics and executors join it; committed on success, rolled back on failure. Database
 * errors leave as com.cyrelor.orm.exception types.
 */
public class MyBatisEngineLogicBoundaryDelegate implements EngineLogicBoundaryDelegate
{
    private static final Log log = LogFactory.getLog(MyBatisEngineLogicBoundaryDelegate.class);

    /**
     * Must be set before either execute method is called; it opens, supplies and closes the
     * session.
     */
    private PersistenceManager<SqlSessionFactory, SqlSession> m_persistenceManager;

    public void setPersistenceManager(PersistenceManager<SqlSessionFactory, SqlSession> persistenceManager)
    {
        m_persistenceManager = persistenceManager;
    }

    @Override
    public void executeInNewTransaction(EngineLogic engineLogic, EngineLogicIxnSvc engineLogicIxnSvc) throws Throwable
    {
        // The session is opened before the try block, so a failure to open skips both rollback and
        // close.
        SqlSession session = m_persistenceManager.openSession();
        try
        {
            execute(engineLogic, engineLogicIxnSvc);
            try
            {
                // Commit failures are translated with the true flag and then caught by the outer
                // catch, which attempts a rollback.
                session.commit(true);
            }
            catch (Throwable t)
            {
                throw ExceptionFactory.translate(t, true);
            }
        }
        catch (Throwable t)
        {
            try
            {
                // A failed rollback is only logged, so the original failure is the one rethrown.
                session.rollback(true);
            }
            catch (Throwable r)
            {
                log.warn("rollback failed", r);
            }
            throw t;
        }
        finally
        {
            // Closed through the manager that opened it, on success and on failure.
            m_persistenceManager.closeSession();
        }
    }

    @Override
    public void executeInExistingTransaction(EngineLogic engineLogic, EngineLogicIxnSvc engineLogicIxnSvc) throws Throwable
    {
        if (m_persistenceManager.getCurrentSession() == null)
        {
            executeInNewTransaction(engineLogic, engineLogicIxnSvc);
            return;
        }
        // Runs in the caller's session; commit and rollback are left to the boundary that opened
        // it.
        execute(engineLogic, engineLogicIxnSvc);
    }

    private void execute(EngineLogic engineLogic, EngineLogicIxnSvc engineLogicIxnSvc) throws Throwable
    {
        try
        {
            engineLogic.execute(engineLogicIxnSvc);
        }
        catch (Throwable t)
        {
            throw ExceptionFactory.translate(t, false);
        }
    }
}
