package com.cyrelor.hub.esoa.generator;

import com.cyrelor.hub.util.messages.Messages;

/**
 * A configuration name cannot be turned into a Java identifier.
 */
public class InvalidJavaIdentifierException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param c the character that cannot start a Java identifier
	 * @param name the name it was found in
	 */
	public InvalidJavaIdentifierException(char c, String name) {
		super(Messages.format("InvalidJavaIdentifierException.message", String.valueOf(c), name)); //$NON-NLS-1$
	}
}
