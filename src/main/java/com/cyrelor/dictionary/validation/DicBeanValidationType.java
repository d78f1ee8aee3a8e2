package com.cyrelor.dictionary.validation;

/**
 * Kinds of failed field check; each constant's comment states the failing condition.
 */
public enum DicBeanValidationType
{
REQUIRED_VALUE,		// Field requires non-empty/null/undefined value 
NO_VALUE_ALLOWED,	// Field value present when none allowed 
INVALID_DATA_TYPE,	// Field value does not match data type 
INVALID_RULE_TYPE,	// Field value is not allowed for field 
VALUE_GTE_ZERO;		// Field value is not greater than or equal to zero 
}
