package com.cyrelor.hub.event.handler;

/**
 * Publisher of event messages to named destinations; registered as a service with property
 * handlerName, matched against EvtDest.pubName.
 */
public interface IEventHandler
{
	/** Prepares the handler before any destination is added. */
	void init();

	/** Adds or reconfigures a destination; the args are handler specific. */
	void addDestination(String destName, String handlerArgs);

	/**
	 * Publishes one message.
	 * @return 0 on success, 1 recoverable error, 2 unrecoverable error, 3 error but proceed
	 */
	int publish(String destName, String msg);

	/** Releases every destination. */
	void shutdown();
}
