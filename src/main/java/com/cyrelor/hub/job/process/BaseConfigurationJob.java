package com.cyrelor.hub.job.process;

/**
 * Marker of the Ant jobs that compile configuration XML.
 */
public interface BaseConfigurationJob extends AntJob
{
}
