/*
 * Unchecked rule engine exception; the evaluators throw it for bad operand conversions and the
 * engine for an unknown ruleset operator.
 */
package com.cyrelor.hub.rule;

/**
 * runtime exception for rule engine exceptions
 *
 */
@SuppressWarnings("serial")
public class RuleRuntimeException extends RuntimeException
{

	public RuleRuntimeException(String msg) {
		super(msg);
	}

	public RuleRuntimeException(Throwable cause) {
		super(cause);
	}

	public RuleRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
