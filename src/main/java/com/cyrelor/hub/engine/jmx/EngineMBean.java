package com.cyrelor.hub.engine.jmx;

/**
 * JMX view of an engine's context pool.
 */
public interface EngineMBean {

    int getContextPoolSize();

    /** The highest number of contexts in use at once. */
    int getMaxContexts();

    int getCurrentContexts();
}
