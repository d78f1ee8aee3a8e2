package com.ibm.mdm.mds.lifecycle;

/**
 * Life cycle of a hub component: init, start, stop, shutdown.
 */
public interface Lifecycle {

    void init();

    void start();

    void stop();

    void shutdown();

    boolean isStarted();
}
