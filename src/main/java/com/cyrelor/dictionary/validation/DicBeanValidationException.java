/*
 * Carries a DicBeanValidationErrors collection as a checked exception, and builds the exception
 * message from that collection's toString, so callers can log the message or inspect the errors
 * through getErrors.
 */
package com.cyrelor.dictionary.validation;

public class DicBeanValidationException
extends Exception
{
public static final String copyright=
	"Licensed Materials -- Property of Acme Systems\n" +
	"(c) Copyright Acme Systems 2013, 2014\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

//
// Instance-variables
//
private DicBeanValidationErrors errors=null;

//
// Constructor
//
public DicBeanValidationException(DicBeanValidationErrors theErrors)
{
errors=theErrors;
}

//
// getMessage
//
@Override
public String getMessage()
{
return(getMessageForErrors(errors));
}

///////////////////////////////////////////////////////////////////////////////
//
// Public methods
//
///////////////////////////////////////////////////////////////////////////////

//
// getErrors
//
public DicBeanValidationErrors getErrors()
{
return(errors);
}

//
// getMessageForErrors
//
public static String getMessageForErrors(DicBeanValidationErrors errors)
{
StringBuilder sb=new StringBuilder();

sb.append("DicBeanValidationException: ");
// The errors argument must be non-null, because its toString is called directly; getMessage passes
// in whatever the constructor stored.
sb.append(errors.toString());

return(sb.toString());
}
}
