package com.cyrelor.dictionary.validation;

import java.util.ArrayList;

/**
 * The errors found by a validation; by convention null stands for none.
 */
public class DicBeanValidationErrors
extends ArrayList<DicBeanValidationError>
{
private static final long serialVersionUID=1L;

public DicBeanValidationErrors(DicBeanValidationError first)
{
add(first);
}
}
