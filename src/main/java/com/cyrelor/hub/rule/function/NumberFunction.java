/*
 * Evaluates numeric rule conditions on operands that are Number instances, or null, by turning
 * each one into a Long with longValue(). Fractions are cut off, and null stays null. All
 * comparisons go through one null-aware ordering, in which two nulls are equal and null sorts
 * before any number. The overrides cover four shapes: a single comparison, an inclusive range, a
 * value against a collection, and two collections. Each override matches the inherited
 * functionType against the types it supports and hands any other type to invalidFunction().
 */
package com.cyrelor.hub.rule.function;

import com.cyrelor.api.rule.FunctionType;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NumberFunction extends BaseFunction {
    
    final public static String copyright = "Licensed Materials -- Property of Sample Vendor\n" +
            "(c) Copyright Sample Vendor 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    private static final Log log = LogFactory.getLog(NumberFunction.class);

    public NumberFunction(FunctionType functionType) {
        super(functionType, FunctionType.OperandDataType.NUMBER);
        // Points the inherited log field at this class's logger, so logging done through that
        // field is reported under this class.
        super.log = NumberFunction.log;
    }

    public NumberFunction(String functionTypeString) {
        this(FunctionType.fromString(functionTypeString));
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
        // Both sides are truncated before the compare. For example, left 3.9 and right 3 both
        // become 3, so N_EQ is true and N_GT is false.
        int compareResult = nullSafeCompare(nullSafeLong(left), nullSafeLong(right));
        
        switch (functionType) {
        case N_EQ:
            return compareResult == 0;
        case N_LT:
            return compareResult < 0;
        case N_LTE:
            return compareResult <= 0;
        case N_GT:
            return compareResult > 0;
        case N_GTE:
            return compareResult >= 0;
        default:
            return invalidFunction();
        }
    }

    @Override
    protected boolean doExecutePair(Object left, Object[] right) {
        Long lhs = nullSafeLong(left);
        // The right array needs at least two entries: index 0 is the lower bound and index 1 is
        // the upper bound.
        Long rhs1 = nullSafeLong(right[0]);
        Long rhs2 = nullSafeLong(right[1]);
        
        switch (functionType) {
        case N_BETWEEN:
            // Both bounds are inclusive. For example, 5 between 1 and 5 is true. A null lhs with
            // non-null bounds compares as -1 against rhs1, so the result is false.
            return (nullSafeCompare(lhs, rhs1) >= 0 && nullSafeCompare(lhs, rhs2) <= 0);
        default:
            return invalidFunction();
        }
    }

    @Override
    protected boolean doExecuteMultiple(Object left, Collection<?> right) {
        Long lhs = nullSafeLong(left);
        
        switch (functionType) {
        case N_IN:
            return compareLongToCollection(lhs, right);
        default:
            return invalidFunction();
        }
    }

    @Override
    protected boolean doExecuteMultiple(Collection<?> left, Object right) {
        Long rhs = nullSafeLong(right);

        switch (functionType) {
        case N_M_EQ:
            // The arguments are swapped, so N_M_EQ is true when the left collection holds a value
            // equal to the right scalar.
            return compareLongToCollection(rhs, left);
        default:
            return invalidFunction();
        }
    }

    private <T> boolean compareLongToCollection(Long left, Collection<T> right) {

        // A null value and a null collection count as a match.
        if (left == null && right == null) {
            return true;
        }
        
        // A null collection never matches a non-null value. An empty collection skips the loop and
        // also returns false.
        if (right == null) {
            return false;
        }
        
        for (T n : right) {
            // A null element matches a null value, because nullSafeCompare treats two nulls as
            // equal.
            if (nullSafeCompare(left, nullSafeLong(n)) == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean doExecuteMultiple(Collection<?> left, Collection<?> right) {
        
        switch (functionType) {
        case N_M_IN:
            // Two null collections match, but exactly one null collection does not.
            if (left == null && right == null) {
                return true;
            }
            
            if (left == null || right == null) {
                return false;
            }

            // for each element in R
            for (Object nr : right) {
                Long rhs = nullSafeLong(nr);

                // for each element in L
                for (Object nl : left) {

                    // if there's some element in L which is equal to the
                    // current element in R
                    if (nullSafeCompare(rhs, nullSafeLong(nl)) == 0) {
                        return true;
                    }
                }
            }
            
            return false;
        default:
            return invalidFunction();
        }
    }
    
    private Long nullSafeLong(Object value) {
        // Any non-null value that is not a Number throws ClassCastException. Fractions truncate
        // toward zero, so -2.7 becomes -2.
        return value == null ? null : ((Number) value).longValue();
    }
    
    private int nullSafeCompare(Long left, Long right) {
        // Null ranks below every number, so N_LT with a null left and any non-null right is true.
        if (left == null) {
            return (right == null) ? 0 : -1;
        }
        else if (right == null) {
            return 1;
        }
        else {
            return left.compareTo(right);
        }
    }

}
