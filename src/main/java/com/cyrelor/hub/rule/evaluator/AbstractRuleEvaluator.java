/*
 * Base for rule evaluators that compare one value taken from the data against the rule's
 * right-hand operand. init stores the metadata cache, rule bean and function, types the right-hand
 * operand once, then calls the validate hook so subclasses can reject an unsuitable rule. At
 * evaluation a subclass passes a raw left value to invokeFunction, which converts it to the data
 * type and cardinality the rule's function type declares, runs the function and flips the result
 * for inverted rules. Conversion turns a null or blank value into null before any type is
 * considered.
 */
package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.RuleRuntimeException;
import com.cyrelor.hub.rule.function.IFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import madison.util.ConvDate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * abstract {@link RuleEvaluator}, typically the 
 * {@link RuleEvaluatorFactory} will get the appropriate {@link RuleEvaluator}
 * and then {@link #init(MetadataCache, RuleBean, IFunction)} it
 * 
 */
public abstract class AbstractRuleEvaluator implements RuleEvaluator 
{
	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static Log log = LogFactory.getLog(AbstractRuleEvaluator.class);

	/**
	 * These are all null until init runs, so the getters must not be used before it.
	 */
	private MetadataCache metadataCache = null;
	private IFunction function = null;
	private RuleBean ruleBean = null;
	/**
	 * Typed once in init, so every evaluation reuses the same right-hand value instead of
	 * converting the rule's operand again.
	 */
	private Object rhsOperand = null;

	/**
	 * Fields are assigned before validate is called, so an override can rely on the getters; being
	 * final, no subclass can skip that order.
	 */
	public final void init(MetadataCache metadataCache, RuleBean ruleBean,
			IFunction function) throws RuleException {
		this.metadataCache = metadataCache;
		this.ruleBean = ruleBean;
		this.function = function;
		this.rhsOperand = ruleBean.getTypedRHSOperand();
		validate();
	}

	/**
	 * override this method if you need context-sensitive validation
	 * @throws RuleException
	 */
	protected void validate() throws RuleException {
		;
	}

	public MetadataCache getMetadataCache() {
		return metadataCache;
	}

	public IFunction getFunction() {
		return function;
	}

	public RuleBean getRuleBean() {
		return ruleBean;
	}

	protected Object getRHSOperand() {
		return rhsOperand;
	}

	/**
	 * Flattens the right-hand operand by the function's right-hand cardinality: SINGLE gives one
	 * element, PAIR expects an Object[] and takes its first two entries, MULTIPLE expects a
	 * Collection; for example a PAIR operand {5, 10} becomes [5, 10].
	 */
	protected Collection<Object> getRHSOperandCollection() {
		Collection<Object> args = new ArrayList<Object>();
		switch (getFunction().getFunctionType().getRHSCardinality()) {
		case SINGLE:
			args.add(getRHSOperand());
			break;
		case PAIR:
			args.add(((Object[])getRHSOperand())[0]);
			args.add(((Object[])getRHSOperand())[1]);
			break;
		case MULTIPLE:
			args.addAll((Collection<Object>)getRHSOperand());
			break;
		}
		return args;
	}

	/**
	 * do a cardinality-sensitive conversion of rawValue
	 * @param rawValue the value to convert, a collection for MULTIPLE cardinality
	 * @param dataType the target data type
	 * @param cardinality the cardinality of rawValue
	 * @return the converted value or collection of values
	 */
	protected Object convert(Object rawValue, FunctionType.OperandDataType dataType, FunctionType.Cardinality cardinality) {
		// Each element is converted on its own, so ["7", " "] with NUMBER gives [7, null], since a
		// blank element becomes null.
		if (cardinality == FunctionType.Cardinality.MULTIPLE) {
			Collection<Object> result = new ArrayList<Object>();
			for (Object rawLoopValue : (Collection<Object>)rawValue) {
				result.add(convert(rawLoopValue, dataType));
			}
			return result;
		}
		else {
			return convert(rawValue, dataType);
		}
	}

	/**
	 * convert rawValue to operandDataType
	 * @param rawValue the value to convert
	 * @param dataType the target data type
	 * @return the converted value, null for a null or blank rawValue
	 */
	protected Object convert(Object rawValue, FunctionType.OperandDataType dataType) {
		Object value = null;
		// A blank value returns null before the data type is checked, so the default case below
		// throws only for non-blank input.
		if (rawValue != null && String.valueOf(rawValue).trim().length() > 0) {
			switch (dataType) {
			case ANY:
				value = rawValue;
				break;
			case STRING:
				value = String.valueOf(rawValue);
				break;
			case NUMBER:
				if (rawValue instanceof Number) {
					value = rawValue;
				}
				else {
					try {
						// Long.valueOf accepts only whole decimal text: "12" gives 12, while "1.5"
						// or " 12" ends in a RuleRuntimeException. A Number is passed through
						// unchanged, so an Integer stays an Integer.
						value = Long.valueOf(String.valueOf(rawValue));
					}
					catch (NumberFormatException e) {
						throw new RuleRuntimeException(e);
					}
				}
				break;
			case DATE:
				if (rawValue instanceof Date) {
					value = rawValue;
				}
				else if (rawValue instanceof Long){
					// Only a Long is taken as milliseconds here; an Integer 5 falls to the string
					// branch, parses to 5, is not above 9999 and goes to ConvDate.
					value = new Date((Long)rawValue);
				}
				else {
					String stringValue = String.valueOf(rawValue);
					Long longValue = null;
					try {
						longValue = Long.valueOf(stringValue);
					}
					catch (NumberFormatException e) {
						;  //we'll handle below
					}
					// For example "86400000" becomes the Date at that many milliseconds, while
					// "42" or non-numeric text is handed to ConvDate, and a null from it raises a
					// RuleRuntimeException.
					if (longValue != null && longValue > 9999) {  // larger numbers are taken as milliseconds
						value = new Date(longValue);
					}
					else {
						value = ConvDate.getDateFromMemDate(stringValue);
						if (value == null) {
							throw new RuleRuntimeException(new StringBuilder("Invalid date format: ").append(rawValue).toString());
						}
					}
				}
				break;
			default:
				throw new RuleRuntimeException(new StringBuilder("Invalid dataType: ").append(dataType).toString());
			}
		}
		return value;
	}

	/**
	 * Left-hand type and cardinality come from the rule bean's function type, whereas
	 * getRHSOperandCollection reads the function's own type.
	 */
	protected Object convertLHSOperand(Object raw) {
		FunctionType.OperandDataType dataType = getRuleBean().getFunctionType().getLHSDataType();
		FunctionType.Cardinality lhsCardinality = getRuleBean().getFunctionType().getLHSCardinality();
		return convert(raw, dataType, lhsCardinality);
	}

	/**
	 * Only the left value is converted per call; the right value was already typed in init.
	 */
	protected boolean invokeFunction(Object leftRaw) {
		Object right = getRHSOperand();
		if (log.isTraceEnabled()) {
			log.trace(new StringBuilder("rhsOperand [").append(right).append("]").toString());
		}
		
		Object left = convertLHSOperand(leftRaw);
		if (log.isTraceEnabled()) {
			log.trace(new StringBuilder("lhsOperand [").append(left).append("]").toString());
		}
		
		return invokeFunction(left, right);
	}

	/**
	 * Inversion is applied after the function runs: a true result on an inverted rule gives false.
	 */
	protected boolean invokeFunction(Object left, Object right) {
		boolean result = getFunction().execute(left, right);
		if (getRuleBean().isInvert()) {
			result = !result;
		}
		return result;
	}

	/**
	 * Before init this is just the class name; RuleEngine uses it when logging a failed rule.
	 */
	public String toString() {
		String result = getClass().getSimpleName();
		if (ruleBean != null) {
			result = new StringBuilder(result).append(" - ").append(ruleBean.toString()).toString();
		}
		return result;
	}
}
