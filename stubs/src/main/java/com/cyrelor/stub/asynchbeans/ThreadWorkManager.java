/*
 * Stand-in for the application server's work manager (com.ibm.websphere.asynchbeans.WorkManager
 * bound in JNDI as osgi:service/wm/<name>): runs each Work on a thread of its own.
 */
package com.cyrelor.stub.asynchbeans;

import com.ibm.websphere.asynchbeans.Work;
import com.ibm.websphere.asynchbeans.WorkItem;
import com.ibm.websphere.asynchbeans.WorkManager;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Work manager that starts a new thread per work.
 */
public class ThreadWorkManager implements WorkManager {

    private static final Log log = LogFactory.getLog(ThreadWorkManager.class);

    private final String m_name;
    private final AtomicInteger m_count = new AtomicInteger();

    public ThreadWorkManager(String name) {
        m_name = name;
    }

    @Override
    public WorkItem startWork(final Work work, boolean isDaemon) {
        final AtomicInteger status = new AtomicInteger(WorkItem.WORK_ACCEPTED);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                status.set(WorkItem.WORK_STARTED);
                try {
                    work.run();
                } catch (Throwable t) {
                    log.error(Thread.currentThread().getName() + " ended with an error", t);
                } finally {
                    status.set(WorkItem.WORK_COMPLETED);
                }
            }
        }, m_name + "-" + m_count.incrementAndGet());
        // Unlike the server's work manager, which runs non-daemon work on pooled threads, this
        // stub gives every work a new thread and isDaemon only sets the thread's daemon flag.
        thread.setDaemon(isDaemon);
        try {
            thread.start();
        } catch (Throwable t) {
            log.error(m_name + " could not start a thread", t);
            status.set(WorkItem.WORK_REJECTED);
        }
        return new WorkItem() {
            public int getStatus() {
                return status.get();
            }
        };
    }
}
