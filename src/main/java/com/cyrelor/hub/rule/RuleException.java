package com.cyrelor.hub.rule;

/**
 * exception for all rule engine exceptions
 *
 */
public class RuleException extends Exception
{

	/**
	 * Checked exception, raised by init-time validation, factory setup and an empty ruleset.
	 */
	public RuleException(String msg) {
		super(msg);
	}

	public RuleException(Throwable cause) {
		super(cause);
	}

	public RuleException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
