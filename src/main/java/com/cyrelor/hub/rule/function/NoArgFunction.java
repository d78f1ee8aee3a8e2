/*
 * Evaluates the functions that test the left operand alone: blank, null and exists.
 */
package com.cyrelor.hub.rule.function;

import com.cyrelor.api.rule.FunctionType;

public class NoArgFunction extends BaseFunction {
	public static final String copyright =
		"Licensed Materials -- Property of IBM\n" +
		"(c) Copyright IBM Corp. 2013, 2014\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public NoArgFunction(FunctionType pFunctionType) {
		// With null as the data type, the base check passes only if the type's right cardinality
		// is NONE or its left data type is itself null.
		super(pFunctionType, null);
		log = org.apache.commons.logging.LogFactory.getLog(NoArgFunction.class);
	}

	public NoArgFunction(String pFunction) {
		this(FunctionType.fromString(pFunction));
	}

	@Override
	protected boolean doExecuteNone(Object pLHSSource) {
		boolean result = false;

		switch (functionType) {
		case A_BLANK:
			// Non-strings are tested through their String.valueOf text, so a value that prints as
			// only spaces counts as blank.
			result = (pLHSSource == null || String.valueOf(pLHSSource).trim().length() == 0);
			break;
		case A_NULL:
			result = (pLHSSource == null);
			break;
		case A_EXISTS:
			result = (pLHSSource != null);
			break;
		default:
			result = invalidFunction();
			break;
		}

		return result;
	}

}
