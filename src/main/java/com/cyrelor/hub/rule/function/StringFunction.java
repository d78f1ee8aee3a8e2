/*
 * Evaluates string rule conditions: comparisons, substring tests, length tests, inclusive ranges
 * and membership. Unless case sensitivity is on, every operand is upper-cased with the configured
 * locale before it is tested. Comparisons then treat null and empty strings as equal and lowest.
 * init() takes case sensitivity and locale from a RuleBean, and these settings affect every later
 * evaluation. For the length function types, the single-operand path reads the right operand as a
 * Number length and not as a string.
 */
package com.cyrelor.hub.rule.function;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.hub.rule.RuleRuntimeException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringFunction extends BaseFunction {

    final public static String copyright = "Licensed Materials -- Property of Sample Vendor\n" +
            "(c) Copyright Sample Vendor 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    private static final Log log = LogFactory.getLog(StringFunction.class);

    /**
     * Holds the function types for which doExecuteSingle sends work to doExecuteNumber. The set is
     * filled once in the static block below.
     */
    private static Set<FunctionType> lengthFunctions = new HashSet<FunctionType>();

    static {
        lengthFunctions.add(FunctionType.S_LENGTH_EQ);
        lengthFunctions.add(FunctionType.S_LENGTH_GT);
        lengthFunctions.add(FunctionType.S_LENGTH_GTE);
        lengthFunctions.add(FunctionType.S_LENGTH_LT);
        lengthFunctions.add(FunctionType.S_LENGTH_LTE);
    }

    private static boolean isLengthFunctionType(FunctionType functionType) {
        return lengthFunctions.contains(functionType);
    }

    /**
     * Until init() or the setters run, matching ignores case and uses the JVM default locale.
     */
    private boolean caseSensitive = false;
    private Locale locale = Locale.getDefault();

    public StringFunction(FunctionType functionType) {
        super(functionType, FunctionType.OperandDataType.STRING);
        // Points the inherited log field at this class's logger, so logging done through that
        // field is reported under this class.
        super.log = StringFunction.log;
    }

    public StringFunction(String functionTypeString) {
        this(FunctionType.fromString(functionTypeString));
    }

    /**
     * Initializes the String function.
     * 
     * @param ruleBean Supplies the case sensitivity and the locale; if not case-sensitive, all tested strings are converted to upper-case.
     */
    @Override
    public void init(RuleBean ruleBean) {
        setCaseSensitive(ruleBean.isCaseSensitive());
        setLocale(ruleBean.getLocale());
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        // A null locale falls back to the default locale, so toUpperCase() always receives a
        // non-null locale.
        this.locale = (locale == null) ? Locale.getDefault() : locale;
    }

    /**
     * Executes the function.
     * 
     * @param left The left side operand.
     * @param right The right side operand.
     * @return true if the condition is met and false otherwise.
     */
    @Override
    protected boolean doExecuteSingle(Object left, Object right) {
        // For the length types, the right operand must be a Number, which intValue() truncates.
        // The left operand must be a String or null.
        return !isLengthFunctionType(functionType) ? doExecuteString((String) left, (String) right) : doExecuteNumber((String) left,
                ((Number) right).intValue());
    }

    protected boolean doExecuteString(String left, String right) {

        String lhs = nullSafeString(left);
        String rhs = nullSafeString(right);

        if (log.isTraceEnabled()) {
            log.trace("execute, left '" + left + "', right '" + right + "'");
            // The second trace line is written only when normalization changed an operand. For
            // example, "abc" becomes "ABC" when matching ignores case.
            if (nullSafeCompare(lhs, left) != 0 || nullSafeCompare(rhs, right) != 0) {
                log.trace("execute, lhs '" + lhs + "', rhs '" + rhs + "'");
            }
        }

        switch (functionType) {
        case S_EQ:
        case S_LT:
        case S_LTE:
        case S_GT:
        case S_GTE:
            // Both sides are already normalized. For example, "apple" and "APPLE" both become
            // "APPLE" when matching ignores case, so S_EQ is true. Null and "" also count as
            // equal.
            int compareResult = nullSafeCompare(lhs, rhs);

            switch (functionType) {
            case S_EQ:
                return compareResult == 0;
            case S_LT:
                return compareResult < 0;
            case S_LTE:
                return compareResult <= 0;
            case S_GT:
                return compareResult > 0;
            case S_GTE:
                return compareResult >= 0;
            default:
                // This default can only be reached if the case lists of the outer and inner
                // switches stop matching each other.
                throw new RuleRuntimeException("Unexpected functionType passed into comparable function: " + functionType);
            }
        case S_CONTAINS:
            // A null lhs always gives false. For a non-null lhs, an empty rhs gives true, because
            // every string contains the empty string.
            return lhs != null ? lhs.contains(rhs) : false;
        case S_STARTS_WITH:
            return lhs != null ? lhs.startsWith(rhs) : false;
        case S_ENDS_WITH:
            return lhs != null ? lhs.endsWith(rhs) : false;
        default:
            return invalidFunction();
        }
    }

    protected boolean doExecuteNumber(String value, int length) {
        // A null value counts as length 0, so a null left operand with S_LENGTH_EQ and length 0 is
        // true.
        int valueLength = value == null ? 0 : value.length();

        switch (functionType) {
        case S_LENGTH_EQ:
            return valueLength == length;
        case S_LENGTH_GT:
            return valueLength > length;
        case S_LENGTH_GTE:
            return valueLength >= length;
        case S_LENGTH_LT:
            return valueLength < length;
        case S_LENGTH_LTE:
            return valueLength <= length;
        default:
            throw new RuleRuntimeException("Unexpected functionType passed into length function: " + functionType);
        }
    }

    @Override
    protected boolean doExecutePair(Object left, Object[] right) {
        String lhs = nullSafeString(left);
        // The right array needs two entries: a lower bound and an upper bound, both inclusive. For
        // example, "M" between "A" and "Z" is true.
        String rhs1 = nullSafeString(right[0]);
        String rhs2 = nullSafeString(right[1]);

        switch (functionType) {
        case S_BETWEEN:
            return (nullSafeCompare(lhs, rhs1) >= 0 && nullSafeCompare(lhs, rhs2) <= 0);
        default:
            return invalidFunction();
        }
    }

    @Override
    protected boolean doExecuteMultiple(Object left, Collection<?> right) {
        String lhs = nullSafeString(left);

        switch (functionType) {
        case S_IN:
            for (Object s : right) {
                // Each element gets the same case normalization as the lhs. A null or empty
                // element matches a null or empty lhs. An element that is not a String throws
                // ClassCastException.
                if (nullSafeCompare(lhs, nullSafeString((String) s)) == 0) {
                    return true;
                }
            }

            return false;
        default:
            return invalidFunction();
        }
    }

    /**
     * Converts the String to UPPER CASE unless comparisons are case-sensitive.
     * 
     * @param value The string to convert, may be null.
     * @return The converted string, or null if the value is null.
     */
    private String nullSafeString(Object value) {
        // Upper-casing depends on the locale. For example, "i" becomes the dotted capital İ under
        // a Turkish locale, so the same input can match differently across locales.
        return caseSensitive ? (String) value : (value == null ? null : ((String) value).toUpperCase(locale));
    }

    // null and empty strings compare as equal and sort before any other string
    private int nullSafeCompare(String left, String right) {
        if (left == null || left.length() == 0) {
            return !(right == null || right.length() == 0) ? -1 : 0;
        }
        if (right == null || right.length() == 0) {
            return 1;
        }
        // Once neither side is empty, String.compareTo orders by UTF-16 code units. So, with case
        // sensitivity on, "Z" sorts before "a".
        return left.compareTo(right);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        // The word "default" is printed only when the field holds the very same Locale instance
        // that Locale.getDefault() currently returns.
        sb.append("[locale=" + (locale == Locale.getDefault() ? "default" : locale) + "]");
        sb.append("[caseSensitive=" + caseSensitive + "]");

        return sb.toString();
    }
}
