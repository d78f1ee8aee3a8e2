/*
 * Runs the ORM layer against a fresh PostgreSQL schema, obtained through HubTestServer.dataSource
 * and dropped with CASCADE after all tests. One BasePersistenceLogic, wired to a
 * MyBatisPersistenceManager over that data source, hands out the typed executors both tests use.
 * The first test drives RelLinkExecutor through create, a criteria list with ordering and a result
 * limit, update, a criteria get and a criteria delete. The second runs TestLogic instances through
 * TransactionAwareEngineLogicExecutorImpl with the MyBatis boundary delegate, showing that a
 * nested logic shares the outer transaction and that a duplicate key surfaces as
 * ConstraintViolationException. The tests use distinct link numbers (1 to 4, and 201 to 203), so
 * they never collide in the shared schema.
 */
package com.cyrelor.orm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyrelor.common.jdbc.PooledDataSourceFactory;
import com.cyrelor.hub.engine.impl.TransactionAwareEngineLogicExecutorImpl;
import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.server.HubTestServer;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.Order;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.exception.ConstraintViolationException;
import com.cyrelor.orm.exception.PersistenceException;
import com.cyrelor.orm.executor.IxnHeadExecutor;
import com.cyrelor.orm.executor.RelLinkExecutor;
import com.cyrelor.orm.mybatis.MyBatisEngineLogicBoundaryDelegate;
import com.cyrelor.orm.mybatis.MyBatisPersistenceManager;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.RelLink;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The schema, the generic executors and the transaction boundary, against the local PostgreSQL. */
class PersistenceLayerTest {

    /**
     * A hex nanoTime suffix gives each run a schema name of its own in the database.
     */
    private static final String SCHEMA = "orm_test_" + Long.toHexString(System.nanoTime());

    private static PooledDataSourceFactory factory;

    /**
     * Static so that TestLogic.execute can reach the same executors through links().
     */
    private static BasePersistenceLogic<SqlSessionFactory, SqlSession> logic = new BasePersistenceLogic<SqlSessionFactory, SqlSession>();

    @BeforeAll
    static void createSchema() throws Exception {
        factory = HubTestServer.dataSource(SCHEMA);
        logic.setPersistenceManager(new MyBatisPersistenceManager(factory.getDataSource()));
    }

    @AfterAll
    static void dropSchema() throws Exception {
        try (Connection c = factory.getDataSource().getConnection()) {
            // The schema is dropped over one of the pool's own connections, so the factory is
            // destroyed only afterwards.
            c.createStatement().execute("DROP SCHEMA " + SCHEMA + " CASCADE");
        }
        factory.destroy();
    }

    private static RelLinkExecutor links() {
        return logic.getPersistenceExecutor(RelLinkExecutor.class);
    }

    /**
     * Relationship type 7, left record 10 + n, right record 20 + n and flag "A"; for example,
     * link(2) has left 12 and right 22.
     */
    private static RelLink link(long relLinkno) {
        RelLink link = new RelLink();
        link.setRelLinkno(relLinkno);
        link.setRelTypeno(7);
        link.setEntRecnoLeft(10 + relLinkno);
        link.setEntRecnoRight(20 + relLinkno);
        link.setRelFlag("A");
        return link;
    }

    @Test
    void segmentRowsAreCreatedListedUpdatedAndDeleted() {
        IxnHead key = new IxnHead();
        // The schema comes with interaction heads, so the head keyed by RELPUT's number reads back
        // as "RELPUT".
        key.setIxnRecno(IxnType.RELPUT.toInt());
        assertEquals("RELPUT", logic.getPersistenceExecutor(IxnHeadExecutor.class).get(key).getIxnCode());

        RelLinkExecutor links = logic.getPersistenceExecutor(RelLinkExecutor.class, true);
        for (long i = 1; i <= 4; i++) {
            links.create(link(i));
        }
        SegmentValueCriteria c = new SegmentValueCriteria(RelLink.class.getSimpleName());
        c.addConjunction("rellinkno", Arrays.asList(1L, 2L, 3L));
        c.addConjunction("relTypeno", Operator.EQ, 7);
        c.getOrderCriteria().addFieldByName("entRecnoLeft");
        c.getOrderCriteria().setOrder(Order.DESCENDING);
        // Links 1 to 3 match. Ordered by entRecnoLeft descending they run 13, 12, 11, and the
        // limit of 2 keeps link 3 and link 2, whose right record is 22.
        c.setMaxResults(2);
        List<RelLink> rows = links.list(c);
        assertEquals(2, rows.size());
        assertEquals(3L, rows.get(0).getRelLinkno());
        assertEquals(22L, rows.get(1).getEntRecnoRight());

        RelLink row = rows.get(1);
        row.setRelFlag("X");
        assertEquals(1, links.update(row));
        SegmentValueCriteria byFlag = new SegmentValueCriteria("RELLINK");
        // Segment "RELLINK" and field "REL_FLAG" resolve just as "RelLink", "rellinkno" and
        // "relTypeno" do above.
        byFlag.addConjunction("REL_FLAG", Operator.EQ, "X");
        assertEquals(2L, links.getWithCriteria(byFlag).getRelLinkno());

        SegmentValueCriteria gone = new SegmentValueCriteria(RelLink.class.getSimpleName(), false);
        gone.addConjunction("relLinkno", Operator.GTE, 3L);
        gone.addConjunction("relLinkno", Operator.LTE, 4L);
        // The range 3 to 4 takes out both remaining rows above 2.
        assertEquals(2, links.deleteWithCriteria(gone));
        c.setMaxResults(0);
        // Of links 1 to 3 only 1 and 2 are left, and get on the deleted link 3 finds nothing.
        assertEquals(2, links.list(c).size());
        assertNull(links.get(rows.get(0)));
    }

    @Test
    void boundaryRollsBackFailuresAndReportsDuplicateKeys() throws Throwable {
        MyBatisEngineLogicBoundaryDelegate delegate = new MyBatisEngineLogicBoundaryDelegate();
        delegate.setPersistenceManager(logic.getPersistenceManager());
        final TransactionAwareEngineLogicExecutorImpl executor = new TransactionAwareEngineLogicExecutorImpl();
        executor.setEngineLogicBoundaryDelegate(delegate);

        // a nested logic joins the transaction of the outer one, so both rows go when the outer fails
        final TestLogic nested = new TestLogic(202);
        // Creates 201, runs the nested logic for 202 through the same executor, then fails.
        // Anything the nested call throws is wrapped in IllegalStateException because execute
        // declares Throwable.
        TestLogic failing = new TestLogic(201) {
            @Override
            public void execute(EngineLogicIxnSvc ixnSvc) {
                super.execute(ixnSvc);
                try {
                    executor.execute(nested, ixnSvc);
                } catch (Throwable t) {
                    throw new IllegalStateException(t);
                }
                throw new IllegalStateException("logic failed");
            }
        };
        assertThrows(IllegalStateException.class, () -> executor.execute(failing, null));
        SegmentValueCriteria c = new SegmentValueCriteria("RelLink");
        c.addConjunction("relLinkno", Arrays.asList(201L, 202L));
        // Neither 201 nor 202 is present, so the nested write was rolled back with the outer one.
        assertEquals(0, links().list(c).size());

        executor.execute(new TestLogic(203), null);
        // The second create of 203 breaks the primary key; the executor reports it as a
        // PersistenceException whose exact class is ConstraintViolationException.
        PersistenceException e = assertThrows(PersistenceException.class,
                                              () -> executor.execute(new TestLogic(203), null));
        assertEquals(ConstraintViolationException.class, e.getClass());
        c = new SegmentValueCriteria("RelLink");
        c.addConjunction("relLinkno", Operator.EQ, 203L);
        // The row from the first, committed run of 203 survives the failed second one.
        assertEquals(1, links().list(c).size());
    }

    /** A logic that creates one relationship link. */
    static class TestLogic implements EngineLogic {
        private final long relLinkno;

        TestLogic(long relLinkno) {
            this.relLinkno = relLinkno;
        }

        @Override
        public void execute(EngineLogicIxnSvc ixnSvc) {
            // Writes through the shared logic's executor, so the row is part of whatever
            // transaction the calling executor opened.
            links().create(link(relLinkno));
        }

        @Override
        public IxnType getDelegateIxnType(EngineLogicIxnSvc ixnSvc) {
            return IxnType.UNKNOWN;
        }

        @Override
        public boolean isTimerEnabled() {
            return false;
        }

        @Override
        public boolean isAuditEnabled() {
            return false;
        }

        @Override
        public void handleCommitException(PersistenceException e, Locale locale) {
        }
    }
}
