package com.cyrelor.hub.esoa.generator;

import com.cyrelor.hub.util.messages.Messages;

/**
 * Two identifiers of one namespace of the configuration differ only in case or are equal.
 */
public class DuplicateIdentifierException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param category the localized kind of identifier (class, entity, field ...)
	 * @param name the duplicate identifier as given
	 */
	public DuplicateIdentifierException(String category, String name) {
		super(Messages.format("DuplicateIdentifierException.message", category, name)); //$NON-NLS-1$
	}
}
