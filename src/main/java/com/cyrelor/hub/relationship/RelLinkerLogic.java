package com.cyrelor.hub.relationship;

/**
 * Runs the relationship linker for one entity queue record.
 */
public interface RelLinkerLogic {

    /**
     * @return true if linking completed successfully
     */
    boolean execute(RelLinkerData relLinkerData) throws Exception;
}
