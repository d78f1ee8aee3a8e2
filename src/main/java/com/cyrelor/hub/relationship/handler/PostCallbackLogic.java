package com.cyrelor.hub.relationship.handler;

import com.cyrelor.hub.relationship.RelLinkerData;

/**
 * Sends the result of a relationship linker run to the native entity handler.
 */
public interface PostCallbackLogic {

    void executePostRelLinkerCallback(RelLinkerData relLinkerData);
}
