package com.cyrelor.dictionary.validation;

import com.cyrelor.dictionary.bean.DicBean;

/**
 * One failed check: the bean, the property checked and the kind of failure.
 */
public class DicBeanValidationError
{
private final DicBean dicBean;
private final String property;
private final DicBeanValidationType validationType;

public DicBeanValidationError(DicBean theDicBean, String theProperty, DicBeanValidationType theValidationType)
{
dicBean=theDicBean;
property=theProperty;
validationType=theValidationType;
}

@Override
public String toString()
{
return("["+validationType+" "+property+" of "+dicBean+"]");
}
}
