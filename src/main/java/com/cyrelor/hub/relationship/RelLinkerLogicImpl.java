package com.cyrelor.hub.relationship;

import com.cyrelor.orm.PersistenceManager;
import com.cyrelor.orm.exception.ExceptionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Runs the RelLinker for one entity queue record in the transaction bound to the thread, or in a
 * transaction of its own that is committed on success and rolled back on failure.
 */
public class RelLinkerLogicImpl implements RelLinkerLogic {

    private static Log log = LogFactory.getLog(RelLinkerLogicImpl.class);

    private RelLinker m_relLinker = null;

    public void setRelLinker(RelLinker relLinker) {
        m_relLinker = relLinker;
    }

    public RelLinker getRelLinker() {
        return m_relLinker;
    }

    @Override
    public boolean execute(RelLinkerData relLinkerData) throws Exception {
        PersistenceManager<SqlSessionFactory, SqlSession> pm = m_relLinker.getPersistenceManager();
        if (pm.getCurrentSession() != null) {
            return m_relLinker.execute(relLinkerData);
        }
        SqlSession session = pm.openSession();
        boolean committed = false;
        try {
            boolean result = m_relLinker.execute(relLinkerData);
            try {
                session.commit(true);
            } catch (RuntimeException e) {
                // A constraint or concurrency failure at commit is retried by the callers.
                throw (RuntimeException) ExceptionFactory.translate(e, true);
            }
            committed = true;
            return result;
        } finally {
            if (!committed) {
                try {
                    session.rollback(true);
                } catch (RuntimeException e) {
                    log.warn("rollback failed", e);
                }
            }
            pm.closeSession();
        }
    }
}
