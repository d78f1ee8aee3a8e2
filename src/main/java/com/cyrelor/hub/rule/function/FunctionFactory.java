/*
 * Maps each supported function type to the class that implements it and builds a new instance on
 * request. The map is filled once in the static initializer. getFunction looks the type up, finds
 * that class's public constructor taking a FunctionType and calls it, so every mapped class must
 * offer such a constructor. Number, string, date and no-argument types each go to their own class,
 * and a type left out of the map cannot be built.
 */
package com.cyrelor.hub.rule.function;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.hub.rule.RuleException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FunctionFactory {
	public static final String copyright =
		"Licensed Materials -- Property of IBM\n" +
		"(c) Copyright IBM Corp. 2013, 2014\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static Log log = LogFactory.getLog(FunctionFactory.class);

	/**
	 * Several types share one class; each instance learns its own type through the constructor
	 * argument.
	 */
	private static final Map<FunctionType, Class<? extends IFunction>> functionMap = new HashMap<>();

	static {
		functionMap.put(FunctionType.N_EQ, NumberFunction.class);
		functionMap.put(FunctionType.N_M_EQ, NumberFunction.class);
		functionMap.put(FunctionType.N_LT, NumberFunction.class);
		functionMap.put(FunctionType.N_LTE, NumberFunction.class);
		functionMap.put(FunctionType.N_GT, NumberFunction.class);
		functionMap.put(FunctionType.N_GTE, NumberFunction.class);
		functionMap.put(FunctionType.N_BETWEEN, NumberFunction.class);
		functionMap.put(FunctionType.N_IN, NumberFunction.class);
		functionMap.put(FunctionType.N_M_IN, NumberFunction.class);

		functionMap.put(FunctionType.S_EQ, StringFunction.class);
		functionMap.put(FunctionType.S_LT, StringFunction.class);
		functionMap.put(FunctionType.S_LTE, StringFunction.class);
		functionMap.put(FunctionType.S_GT, StringFunction.class);
		functionMap.put(FunctionType.S_GTE, StringFunction.class);
		functionMap.put(FunctionType.S_BETWEEN, StringFunction.class);
		functionMap.put(FunctionType.S_IN, StringFunction.class);

		functionMap.put(FunctionType.S_CONTAINS, StringFunction.class);
		functionMap.put(FunctionType.S_STARTS_WITH, StringFunction.class);
		functionMap.put(FunctionType.S_ENDS_WITH, StringFunction.class);

		functionMap.put(FunctionType.S_LENGTH_EQ, StringFunction.class);
		functionMap.put(FunctionType.S_LENGTH_GT, StringFunction.class);
		functionMap.put(FunctionType.S_LENGTH_GTE, StringFunction.class);
		functionMap.put(FunctionType.S_LENGTH_LT, StringFunction.class);
		functionMap.put(FunctionType.S_LENGTH_LTE, StringFunction.class);

		functionMap.put(FunctionType.D_EQ, DateFunction.class);
		functionMap.put(FunctionType.D_LT, DateFunction.class);
		functionMap.put(FunctionType.D_LTE, DateFunction.class);
		functionMap.put(FunctionType.D_GT, DateFunction.class);
		functionMap.put(FunctionType.D_GTE, DateFunction.class);
		functionMap.put(FunctionType.D_BETWEEN, DateFunction.class);

		functionMap.put(FunctionType.A_BLANK, NoArgFunction.class);
		functionMap.put(FunctionType.A_NULL, NoArgFunction.class);
		functionMap.put(FunctionType.A_EXISTS, NoArgFunction.class);

	}

	public static IFunction getFunction(FunctionType pFunctionType) throws RuleException {
		IFunction function = null;
		// An unmapped or null type yields null here and falls through to the error below.
		Class<? extends IFunction> functionClass = functionMap.get(pFunctionType);
		if (functionClass != null) {
			try {
				Constructor<? extends IFunction> ctor = functionClass.getConstructor(FunctionType.class);
				function = ctor.newInstance(pFunctionType);
			} catch (Exception e) {
				throw new RuleException("unable to instantiate [" + functionClass.getSimpleName() + "]", e);
			}
		}
		// Reached with null only when the map had no class, because a failed construction has
		// already thrown.
		if (function == null) {
			log.error("invalid Function for type [" + pFunctionType + "]");
			throw new RuleException("invalid function type");
		}
		return function;
	}

}
