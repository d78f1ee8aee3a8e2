/*
 * Counts the JMX notifications that pass an optional filter and counts down an optional latch once
 * for each match. A thread waiting on the latch is released after as many matches as its starting
 * count. The counter shares this listener's monitor with getCount.
 */
package com.cyrelor.hub.job.jmx;

import java.util.concurrent.CountDownLatch;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple JobNotification listener that counts matched notifications and
 * optionally does a CountDownLatch.countDown() for each matched notification.
 */
public class JobNotificationListener implements NotificationListener {

    public static final String copyright =
    	"Licensed Materials -- Property of Example Holdings\n" +
        "(c) Copyright Example Holdings 2013, 2014\n"+
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Holdings.";

	private static final Log log = LogFactory.getLog(JobNotificationListener.class);

	private final NotificationFilter filter;
    private final CountDownLatch doneSignal;
    private int m_count = 0;

    public JobNotificationListener(NotificationFilter filter, CountDownLatch doneSignal) {
        this.filter = filter;
        this.doneSignal = doneSignal;
    }

    @Override
    public void handleNotification(Notification notification, Object handback) {
    	// The level check skips building the message string when trace logging is off.
    	if (log.isTraceEnabled())
    		log.trace("Received notification: " + notification);
    	// A null filter accepts every notification, while a rejected one returns before both the
    	// count and the countdown.
    	if (filter != null && !filter.isNotificationEnabled(notification)) {
    		return;
    	}
    	if (log.isDebugEnabled())
    		log.debug("Notification matched: " + notification);
   		// The increment and getCount lock the same monitor, so concurrent deliveries lose no
   		// updates and readers see the latest count.
   		synchronized (this) {
   			m_count++;
   		}
    	// doneSignal is optional
    	if (doneSignal != null) {
    		// Once the latch is at zero, countDown has no effect, so further matches still raise
    		// m_count but release nothing more.
    		doneSignal.countDown();
    	}
    }

    public int getCount() {
    	synchronized (this) {
    		return m_count;
    	}
    }

    /**
     * @return the doneSignal
     */
    public CountDownLatch getDoneSignal() {
    	return doneSignal;
    }

}
