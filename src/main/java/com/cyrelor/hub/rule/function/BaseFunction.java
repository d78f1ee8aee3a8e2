/*
 * Supplies the shared base for rule functions that test a left-hand operand against zero, one, two
 * or many right-hand operands and return a boolean. The constructor checks the function type
 * against the data type the subclass passes in. execute then validates the left operand, traces
 * the call when a logger is set, and hands off to doExecute. doExecute picks one of the doExecute*
 * hooks from the type's right-hand and left-hand cardinalities. Each hook throws unless a subclass
 * overrides it, so a subclass implements only the shapes its types use.
 */
package com.cyrelor.hub.rule.function;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.dictionary.validation.DicBeanValidationErrors;
import com.cyrelor.hub.rule.RuleRuntimeException;

import java.util.Collection;

import org.apache.commons.logging.Log;

public abstract class BaseFunction implements IFunction {
	public static final String copyright =
		"Licensed Materials -- Property of IBM\n" +
		"(c) Copyright IBM Corp. 2013, 2014\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Stays null unless a subclass assigns it; both trace calls check for null first, so a
	 * subclass without a logger simply logs nothing.
	 */
	protected Log log = null;

	protected FunctionType functionType;

	public BaseFunction(FunctionType pFunctionType, FunctionType.OperandDataType pLHSOperandDataType) {
		// A type with right-hand cardinality NONE is accepted whatever data type the subclass
		// passes; any other type must have a left data type equal to it. A null type falls to the
		// else branch and appears as 'null' in the message.
		if (pFunctionType != null && (pFunctionType.getRHSCardinality() == FunctionType.Cardinality.NONE || pLHSOperandDataType == pFunctionType.getLHSDataType())) {
			functionType = pFunctionType;
		} else {
			throw new RuleRuntimeException("Invalid Function Type '" + pFunctionType + "' for class " + getClass().getName());
		}

	}

    @Override
    public FunctionType getFunctionType() {
        return functionType;
    }

	/**
	 * A null result from validateLHSOperand means no errors; any non-null result aborts with the
	 * errors in the message.
	 */
	protected void doValidateLHSOperand(Object pLHSSource) {
    	DicBeanValidationErrors errors = getFunctionType().validateLHSOperand(pLHSSource); 
    	if (errors != null) {
    		throw new RuleRuntimeException("validation error LHSOperand: function=" + getFunctionType() + ", value=" + pLHSSource + ", " + errors);
    	}
	}

	@Override
	public void init(RuleBean pRuleBean) {
	}

	/**
	 * Declared boolean so callers can write return invalidFunction(), but it always throws.
	 */
	protected boolean invalidFunction() {
		throw new RuleRuntimeException("Invalid Function: " + getFunctionType());
	}

	protected boolean doExecuteNone(Object pLHSSource) {
		return invalidFunction();
	}

	protected boolean doExecuteSingle(Object pLHSSource, Object pRHSSource) {
		return invalidFunction();
	}

	protected boolean doExecutePair(Object pLHSSource, Object[] pRHSSources) {
		return invalidFunction();
	}

	protected boolean doExecuteMultiple(Object pLHSSource, Collection<?> pRHSSources) {
		return invalidFunction();
	}

	protected boolean doExecuteMultiple(Collection<?> pLHSSources, Object pRHSSource) {
		return invalidFunction();
	}

	protected boolean doExecuteMultiple(Collection<?> pLHSSources, Collection<?> pRHSSources) {
		return invalidFunction();
	}

	@SuppressWarnings("unchecked")
	protected boolean doExecute(Object pLHSSource, Object pRHSSource) {
		boolean result;
		// Right cardinality is checked first; for NONE and PAIR the left cardinality is not
		// consulted. Example: right MULTIPLE with left SINGLE casts the right value to a
		// Collection and calls doExecuteMultiple(Object, Collection); a value of the wrong runtime
		// type throws ClassCastException at its cast.
		switch (functionType.getRHSCardinality()) {
		case NONE:
			result = doExecuteNone(pLHSSource);
			break;
		case SINGLE:
			switch (functionType.getLHSCardinality()) {
			case SINGLE:
				result = doExecuteSingle(pLHSSource, pRHSSource);
		        break;
			case MULTIPLE:
				result = doExecuteMultiple((Collection<?>) pLHSSource, pRHSSource);
		        break;
			default:
				throw new RuleRuntimeException("Invalid Cardinality: " + functionType.getLHSCardinality());
			}
            break;
		case PAIR:
			result = doExecutePair(pLHSSource, (Object[]) pRHSSource);
			break;
		case MULTIPLE:
			switch (functionType.getLHSCardinality()) {
			case SINGLE:
				result = doExecuteMultiple(pLHSSource, (Collection<?>) pRHSSource);
		        break;
			case MULTIPLE:
				result = doExecuteMultiple((Collection<?>) pLHSSource, (Collection<?>) pRHSSource);
		        break;
			default:
				throw new RuleRuntimeException("Invalid Cardinality: " + functionType.getLHSCardinality());
			}
			break;
		default:
			throw new RuleRuntimeException("Invalid Cardinality: " + functionType.getRHSCardinality());
		}
		return result;
	}

	@Override
	public boolean execute(Object pLHSSource, Object pRHSSource) {
        // Validation runs before tracing and dispatch, so an invalid left operand never reaches a
        // doExecute* hook.
        doValidateLHSOperand(pLHSSource);

        boolean result;

		if (log != null && log.isTraceEnabled()) {
			log.trace("execute, left '" + pLHSSource + "', right '" + pRHSSource + "'");
		}

		result = doExecute(pLHSSource, pRHSSource);

		if (log != null && log.isTraceEnabled()) {
			log.trace(this.toString() + ".execute('" + pLHSSource + "','" + pRHSSource + "')=" + result);
		}

		return result;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("[functionType=" + functionType + "]");
        return sb.toString();
    }
}
