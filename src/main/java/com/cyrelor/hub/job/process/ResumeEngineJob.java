package com.cyrelor.hub.job.process;

/**
 * Resumes the suspended hub engine.
 */
public interface ResumeEngineJob
{
    /** "true" to refresh the engine's dictionary on resume */
    String REFRESH = "REFRESH";
}
