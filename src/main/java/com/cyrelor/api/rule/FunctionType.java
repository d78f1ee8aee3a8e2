package com.cyrelor.api.rule;

import com.cyrelor.dictionary.bean.DicBeanHelper;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.dictionary.validation.DicBeanValidationErrors;
import com.cyrelor.dictionary.validation.DicBeanValidationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines all the function types that are supported for the Rule dictionary.
 */
public enum FunctionType
{
	/**
	 * Each string is what toString returns and is the fromString key, so it must stay unique. The
	 * four-argument form gives a single LHS and a DATA_TYPE check on both sides.
	 */
	N_EQ("n.eq", OperandDataType.NUMBER, OperandDataType.NUMBER, Cardinality.SINGLE),

	/**
	 * The fifth argument is the LHS cardinality, which comes after the RHS one, so this accepts a
	 * list on the left.
	 */
	N_M_EQ("n.m.eq", OperandDataType.NUMBER, OperandDataType.NUMBER, Cardinality.SINGLE, Cardinality.MULTIPLE),

	N_LT("n.lt", OperandDataType.NUMBER, OperandDataType.NUMBER, Cardinality.SINGLE),

	N_LTE("n.lte", OperandDataType.NUMBER, OperandDataType.NUMBER, Cardinality.SINGLE),

	N_GT("n.gt", OperandDataType.NUMBER, OperandDataType.NUMBER, Cardinality.SINGLE),

	N_GTE("n.gte", OperandDataType.NUMBER, OperandDataType.NUMBER, Cardinality.SINGLE),

	N_BETWEEN("n.between", OperandDataType.NUMBER, OperandDataType.NUMBER, Cardinality.PAIR),

	// "IN" is just another way of saying "EQ ANY"
	N_IN("n.in", OperandDataType.NUMBER, OperandDataType.NUMBER, Cardinality.MULTIPLE),

	N_M_IN("n.m.in", OperandDataType.NUMBER, OperandDataType.NUMBER, Cardinality.MULTIPLE, Cardinality.MULTIPLE),

	S_EQ("s.eq", OperandDataType.STRING, OperandDataType.STRING, Cardinality.SINGLE),

	S_LT("s.lt", OperandDataType.STRING, OperandDataType.STRING, Cardinality.SINGLE),

	S_LTE("s.lte", OperandDataType.STRING, OperandDataType.STRING, Cardinality.SINGLE),

	S_GT("s.gt", OperandDataType.STRING, OperandDataType.STRING, Cardinality.SINGLE),

	S_GTE("s.gte", OperandDataType.STRING, OperandDataType.STRING, Cardinality.SINGLE),

	S_BETWEEN("s.between", OperandDataType.STRING, OperandDataType.STRING, Cardinality.PAIR),

	// "IN" is just another way of saying "EQ ANY"
	S_IN("s.in", OperandDataType.STRING, OperandDataType.STRING, Cardinality.MULTIPLE),

	S_CONTAINS("s.contains", OperandDataType.STRING, OperandDataType.STRING, Cardinality.SINGLE),

	S_STARTS_WITH("s.startswith", OperandDataType.STRING, OperandDataType.STRING, Cardinality.SINGLE),

	S_ENDS_WITH("s.endswith", OperandDataType.STRING, OperandDataType.STRING, Cardinality.SINGLE),
	
	/**
	 * The RHS is a length, so it is checked as a number and also for GTE_ZERO. A negative value is
	 * reported as VALUE_GTE_ZERO.
	 */
	S_LENGTH_EQ("s.lengtheq", OperandDataType.STRING, OperandDataType.NUMBER, Cardinality.SINGLE, new ValidationType[] {ValidationType.DATA_TYPE}, new ValidationType[] { ValidationType.DATA_TYPE, ValidationType.GTE_ZERO }),

	S_LENGTH_GT("s.lengthgt", OperandDataType.STRING, OperandDataType.NUMBER, Cardinality.SINGLE, new ValidationType[] {ValidationType.DATA_TYPE}, new ValidationType[] { ValidationType.DATA_TYPE, ValidationType.GTE_ZERO }),
	
	S_LENGTH_GTE("s.lengthgte", OperandDataType.STRING, OperandDataType.NUMBER, Cardinality.SINGLE, new ValidationType[] {ValidationType.DATA_TYPE}, new ValidationType[] { ValidationType.DATA_TYPE, ValidationType.GTE_ZERO }),
	
	S_LENGTH_LT("s.lengthlt", OperandDataType.STRING, OperandDataType.NUMBER, Cardinality.SINGLE, new ValidationType[] {ValidationType.DATA_TYPE}, new ValidationType[] { ValidationType.DATA_TYPE, ValidationType.GTE_ZERO }),
	
	S_LENGTH_LTE("s.lengthlte", OperandDataType.STRING, OperandDataType.NUMBER, Cardinality.SINGLE, new ValidationType[] {ValidationType.DATA_TYPE}, new ValidationType[] { ValidationType.DATA_TYPE, ValidationType.GTE_ZERO }),

	D_EQ("d.eq", OperandDataType.DATE, OperandDataType.DATE, Cardinality.SINGLE),

	D_LT("d.lt", OperandDataType.DATE, OperandDataType.DATE, Cardinality.SINGLE),

	D_LTE("d.lte", OperandDataType.DATE, OperandDataType.DATE, Cardinality.SINGLE),

	D_GT("d.gt", OperandDataType.DATE, OperandDataType.DATE, Cardinality.SINGLE),

	D_GTE("d.gte", OperandDataType.DATE, OperandDataType.DATE, Cardinality.SINGLE),

	D_BETWEEN("d.between", OperandDataType.DATE, OperandDataType.DATE, Cardinality.PAIR),
	
	/**
	 * NONE with an empty LHS check array means any left value passes. The null RHS array is never
	 * used, because NONE yields no arguments to check.
	 */
	A_BLANK("a.blank", OperandDataType.ANY, null, Cardinality.NONE, new ValidationType[] {}, null),

	A_NULL("a.null", OperandDataType.ANY, null, Cardinality.NONE, new ValidationType[] {}, null),

	A_EXISTS("a.exists", OperandDataType.ANY, null, Cardinality.NONE, new ValidationType[] {}, null);

	/**
	 * Each check maps to the DicBeanValidationType recorded when it fails.
	 */
	protected enum ValidationType
	{
		DATA_TYPE(DicBeanValidationType.INVALID_DATA_TYPE), GTE_ZERO(DicBeanValidationType.VALUE_GTE_ZERO);

		private DicBeanValidationType dicBeanValidationType;

		private ValidationType(DicBeanValidationType dicBeanValidationType)
		{
			this.dicBeanValidationType = dicBeanValidationType;
		}

		public DicBeanValidationType getDicBeanValidationType()
		{
			return dicBeanValidationType;
		}
	}

	// When being validated, this constant value is used in the field
	// portion of each DicBeanValidationError to differentiate between an error
	// pertaining to the LHS Operand vs. an error pertaining to the RHS Operand.
	private static final String LHS_OPERAND = "LHSOperand";

	private static final String RHS_OPERAND = "RHSOperand";

	// Provides a constant mapping of String to FunctionType constants which is kept
	// in synch with the enumeration as functions are added and removed.
	// The toString method of this class provides the String values that will be
	// mapped to the enum when created and must be unique!
	private static Map<String, FunctionType> fromStringMap;

	/**
	 * Provides the symbolic reference to this function. These are the standard
	 * options, but technically the value can be anything (just something specified
	 * by the product dictionary and has no meaning at this level).
	 */
	private String functionType;

	private OperandDataType lhsDataType;

	private OperandDataType rhsDataType;

	private Cardinality rhsCardinality;

	private Cardinality lhsCardinality;

	private ValidationType[] lhsValidationTypes;

	private ValidationType[] rhsValidationTypes;

	/**
	 * The valid classes that should be used to represent the operands of rules.
	 */
	public enum OperandDataType
	{
		ANY(Object.class),

		STRING(String.class),

		NUMBER(Number.class),

		DATE(Date.class);

		private Class<?> operandClass;

		private OperandDataType(Class<?> operandClass)
		{
			this.operandClass = operandClass;
		}

		public Class<?> getOperandClass()
		{
			return operandClass;
		}
	}

	/**
	 * Expected RHS shapes: NONE is null, SINGLE is one String, PAIR is a two-element String array,
	 * and MULTIPLE is a Collection of Strings.
	 */
	public enum Cardinality
	{
		NONE, SINGLE, PAIR, MULTIPLE
	}

	/**
	 * This runs after every constant is built, so toString already returns the symbolic string. A
	 * duplicate string would silently replace the earlier entry.
	 */
	static
	{
		fromStringMap = new HashMap<>();

		for (FunctionType ft : FunctionType.values())
		{
			fromStringMap.put(ft.toString(), ft);
		}
	}

	FunctionType(String functionType, OperandDataType lhsDataType, OperandDataType rhsDataType, Cardinality rhsCardinality)
	{
		this(functionType, lhsDataType, rhsDataType, rhsCardinality, Cardinality.SINGLE, new ValidationType[] { ValidationType.DATA_TYPE }, new ValidationType[] { ValidationType.DATA_TYPE });
	}

	/**
	 * The RHS cardinality comes before the LHS one; swapping them compiles but changes which side
	 * may be multiple.
	 */
	FunctionType(String functionType, OperandDataType lhsDataType, OperandDataType rhsDataType, Cardinality rhsCardinality, Cardinality lhsCardinality)
	{
		this(functionType, lhsDataType, rhsDataType, rhsCardinality, lhsCardinality, new ValidationType[] { ValidationType.DATA_TYPE }, new ValidationType[] { ValidationType.DATA_TYPE });
	}

	FunctionType(String functionType, OperandDataType lhsDataType, OperandDataType rhsDataType, Cardinality rhsCardinality, ValidationType[] lhsValidationTypes, ValidationType[] rhsValidationTypes)
	{
		this(functionType, lhsDataType, rhsDataType, rhsCardinality, Cardinality.SINGLE, lhsValidationTypes, rhsValidationTypes);
	}

	FunctionType(String functionType, OperandDataType lhsDataType, OperandDataType rhsDataType, Cardinality rhsCardinality, Cardinality lhsCardinality, ValidationType[] lhsValidationTypes, ValidationType[] rhsValidationTypes)
	{
		this.functionType = functionType;
		this.lhsDataType = lhsDataType;
		this.rhsDataType = rhsDataType;
		this.rhsCardinality = rhsCardinality;
		this.lhsCardinality = lhsCardinality;
		this.lhsValidationTypes = lhsValidationTypes;
		this.rhsValidationTypes = rhsValidationTypes;
	}

	/**
	 * Returns the FunctionType object that corresponds to the passed string.
	 * functionTypeString is the string value of the function type. Returns null
	 * if nothing matches.
	 *
	 * @param functionTypeString The string to attempt to lookup.
	 * @return The FunctionType that is matched or null if no FunctionType could be
	 *         matched.
	 */
	public static FunctionType fromString(String functionTypeString)
	{
		// The match is exact and case-sensitive. Null or unknown input returns null.
		return fromStringMap.get(functionTypeString);
	}

	public OperandDataType getLHSDataType()
	{
		return lhsDataType;
	}

	public OperandDataType getRHSDataType()
	{
		return rhsDataType;
	}

	public Cardinality getRHSCardinality()
	{
		return rhsCardinality;
	}

	public Cardinality getLHSCardinality()
	{
		return lhsCardinality;
	}

	/**
	 * Performs basic RHS operand validation for the parameterized ruleBean in
	 * context of this FunctionType.
	 *
	 * @param ruleBean The RuleBean to validate.
	 */
	public DicBeanValidationErrors validateRHSOperand(DicBeanValidationErrors errors, RuleBean ruleBean)
	{
		Object rhs = ruleBean.getRHSOperand();

		Collection<String> args = new ArrayList<String>();

		switch (getRHSCardinality())
		{
		case NONE:
			if (rhs != null)
			{
				errors = DicBeanHelper.addToValidationErrors(errors, ruleBean, RHS_OPERAND, DicBeanValidationType.NO_VALUE_ALLOWED);
			}
			break;

		case SINGLE:
			// The RHS must be a String or null. A null value is reported as REQUIRED_VALUE in the
			// loop below.
			args.add((String) rhs);
			break;

		case PAIR:
			// Only a length-two array is accepted, and its elements are read as Strings. Null
			// elements are reported below.
			if (rhs instanceof Object[] && ((Object[]) rhs).length == 2)
			{
				args.add(((String[]) rhs)[0]);
				args.add(((String[]) rhs)[1]);
			}
			else
			{
				errors = DicBeanHelper.addToValidationErrors(errors, ruleBean, RHS_OPERAND, DicBeanValidationType.REQUIRED_VALUE);
			}
			break;

		case MULTIPLE:
			// An empty collection adds no arguments and so produces no errors. A null RHS is
			// reported as REQUIRED_VALUE.
			if (rhs instanceof Collection<?>)
			{
				args.addAll((Collection<String>) rhs);
			}
			else
			{
				errors = DicBeanHelper.addToValidationErrors(errors, ruleBean, RHS_OPERAND, DicBeanValidationType.REQUIRED_VALUE);
			}
			break;

		default:
			throw new RuntimeException("Unexpected FunctionType.RHSCardinality: " + getRHSCardinality());

		}

		// Each null argument adds its own REQUIRED_VALUE error; a pair with two nulls gives two.
		for (String arg : args)
		{
			if (arg == null)
			{
				errors = DicBeanHelper.addToValidationErrors(errors, ruleBean, RHS_OPERAND, DicBeanValidationType.REQUIRED_VALUE);
			}
			else
			{
				try
				{
					// A failed conversion is reported once as INVALID_DATA_TYPE, and the range
					// checks are skipped for that argument.
					Object typedArg = DicBeanHelper.convert(arg, getRHSDataType());

					errors = validate(errors, ruleBean, rhsValidationTypes, RHS_OPERAND, typedArg, getRHSDataType());
				}
				catch (RuntimeException e)
				{
					errors = DicBeanHelper.addToValidationErrors(errors, ruleBean, RHS_OPERAND, DicBeanValidationType.INVALID_DATA_TYPE);
				}
			}
		}

		return errors;
	}

	/**
	 * Performs basic LHS operand validation for the passed data in context of this
	 * FunctionType.
	 *
	 * @param data The data to validate.
	 */
	public DicBeanValidationErrors validateLHSOperand(Object data)
	{
		// A multiple LHS must be a List. Null means nothing to check and returns null. Errors from
		// every element are gathered, with no rule bean as context.
		if (getLHSCardinality() == Cardinality.MULTIPLE)
		{
			DicBeanValidationErrors errors = null;

			if (data == null)
			{
				return errors;
			}

			List<?> dataArray = (List<?>) data;

			for (Object currentData : dataArray)
			{
				errors = validate(errors, null, lhsValidationTypes, LHS_OPERAND, currentData, getLHSDataType());
			}

			return errors;
		}
		else
		{
			// Starting from null means a null return signals that no check failed.
			return validate(null, null, lhsValidationTypes, LHS_OPERAND, data, getLHSDataType());
		}
	}

	/**
	 * Applies each of the passed validation types to data, an object whose type
	 * should correspond to the passed dataType, adding an error for each failed
	 * check. Returns null if no validation types are given.
	 *
	 * @throws RuntimeException if an unknown validation type is passed.
	 */
	protected DicBeanValidationErrors validate(DicBeanValidationErrors errors, RuleBean validationContext, ValidationType[] validationTypes, String field, Object data, OperandDataType dataType)
	{
		// This returns null, not the errors passed in. Every caller shown passes null or only
		// reaches here through a non-null array.
		if (validationTypes == null)
		{
			return null;
		}

		for (ValidationType vt : validationTypes)
		{
			boolean valid = true;

			switch (vt)
			{
			case DATA_TYPE:
				// ANY skips the class check, and null data always passes it.
				switch (dataType)
				{
				case STRING:
				case NUMBER:
				case DATE:
					if (data != null)
					{
						if (!dataType.getOperandClass().isInstance(data))

						{
							valid = false;
						}
					}
					break;
				default:
					break;
				}
				break;

			case GTE_ZERO:
				// The value is compared as a double, so any negative fraction such as -0.5 fails.
				// Null or non-numbers fail, so with DATA_TYPE they can
				// give two errors.
				valid = (data instanceof Number && ((Number) data).doubleValue() >= 0);
				break;
			default:
				throw new RuntimeException("Unexpected ValidationType: " + vt);
			}

			// Every listed check runs, and each failure adds one error.
			if (!valid)
			{
				errors = DicBeanHelper.addToValidationErrors(errors, validationContext, field, vt.getDicBeanValidationType());
			}
		}

		return errors;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName());
		sb.append(" [lhs.dt=" + lhsDataType + "]");
		sb.append(" [rhs.dt=" + rhsDataType + "]");
		sb.append(" [rhs.card=" + rhsCardinality + "]");
		sb.append(" [lhs.card=" + lhsCardinality + "]");
		// Only the symbolic string is returned, and the fromString map is keyed on it.
		return functionType;
	}

}
