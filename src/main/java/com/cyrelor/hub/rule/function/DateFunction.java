/*
 * Compares Date operands for the date function types, truncating each to whole seconds before
 * comparing and ordering null before any date.
 */
package com.cyrelor.hub.rule.function;

import com.cyrelor.api.rule.FunctionType;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateFunction extends BaseFunction {
	public static final String copyright =
		"Licensed Materials -- Property of IBM\n" +
		"(c) Copyright IBM Corp. 2013, 2014\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final Log log = LogFactory.getLog(DateFunction.class);

	public DateFunction(FunctionType pFunctionType) {
		super(pFunctionType, FunctionType.OperandDataType.DATE);
		// Assigns the inherited log field; the static field of the same name declared here hides
		// it, hence the super qualifier.
		super.log = DateFunction.log;
	}

	public DateFunction(String pFunction) {
		this(FunctionType.fromString(pFunction));
	}

	@Override
	protected boolean doExecuteSingle(Object pLHSSource, Object pRHSSource) {
		boolean result = false;

		// Because both sides are truncated, 10:00:00.400 and 10:00:00.900 compare as 0, so D_EQ is
		// true and D_LT is false.
		int comparison = nullSafeCompare(nullSafeDate(pLHSSource), nullSafeDate(pRHSSource));

		switch (functionType) {
		case D_EQ:
			result = (comparison == 0);
			break;
		case D_LT:
			result = (comparison < 0);
			break;
		case D_LTE:
			result = (comparison <= 0);
			break;
		case D_GT:
			result = (comparison > 0);
			break;
		case D_GTE:
			result = (comparison >= 0);
			break;
		default:
			result = invalidFunction();
			break;
		}

		return result;
	}

	@Override
	protected boolean doExecutePair(Object pLHSSource, Object[] pRHSSources) {
		boolean result = false;

		Date lhs = nullSafeDate(pLHSSource);
		// Expects at least two elements: index 0 is the lower bound and index 1 the upper.
		Date rhs1 = nullSafeDate(pRHSSources[0]);
		Date rhs2 = nullSafeDate(pRHSSources[1]);

		switch (functionType) {
		case D_BETWEEN:
			// Inclusive at both ends. A null lower bound admits any left value, since null sorts
			// first; a null upper bound admits only a null left value.
			result = ((nullSafeCompare(lhs, rhs1) >= 0) && (nullSafeCompare(lhs, rhs2) <= 0));
			break;
		default:
			result = invalidFunction();
			break;
		}

		return result;
	}

	// truncates the date to whole seconds; null stays null
	private Date nullSafeDate(Object pObject) {
		// A value that is not a Date throws ClassCastException. Times round down:
		// 1500 ms becomes 1000, and -1500 becomes -2000.
		return(pObject == null ? null : new Date(((Date) pObject).getTime() - (((((Date) pObject).getTime() % 1000) + 1000) % 1000)));
	}

	// null sorts before any date
	private int nullSafeCompare(Date pDate1, Date pDate2) {
		int result;

		if (pDate1 == null) {
			result = (pDate2 == null ? 0 : -1);
		} else {
			// Date.compareTo is reached only when both dates are non-null.
			result = (pDate2 == null ? 1 : pDate1.compareTo(pDate2));
		}

		return result;
	}

}
