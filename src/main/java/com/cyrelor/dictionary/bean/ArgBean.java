/*
 * Abstract name/value argument bean whose identity is its argName instead of a recno. The recno
 * accessors throw, and isNew is forced to false. keyHashCode hashes the name and keyCompareTo
 * compares names. keyEquals uses the hash as a quick reject before falling back to the base
 * same-class check and the name comparison. validate only requires a non-empty name.
 */
package com.cyrelor.dictionary.bean;

import com.cyrelor.dictionary.validation.DicBeanValidationErrors;
import com.cyrelor.dictionary.validation.DicBeanValidationType;

/**
 * Base class for argument beans.
 */
public abstract class ArgBean extends DicBean
{
    public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    // DEFINITION

    @Override
    public boolean isNew()
    {
        // ArgBeans are never new
        return false;
    }

    @Override
    public void setNewRecno( final int newRecno )
    {
        throw new RuntimeException( "setRecno method invalid for class: " + getClass().getName()  );
    }

    /**
     * Throws for every ArgBean. isNew and keyHashCode, the base methods that would call it, are
     * overridden here, so base equality and toStringInternal never reach it.
     */
    @Override
    public int getRecno()
    {
        throw new RuntimeException( "getRecno method invalid for class: " + getClass().getName() );
    }

    @Override
    public void setRecno( final int recno )
    {
        throw new RuntimeException( "setRecno method invalid for class: " + getClass().getName() );
    }

    // VALIDATION

    @Override
    public DicBeanValidationErrors validate( DicBeanValidationErrors errors )
    {
        // Required values
        if ( getArgName() == null || getArgName().length() == 0 ) {
            // The helper creates a new errors container when errors is null, so its return value
            // must replace the parameter.
            errors = DicBeanHelper.addToValidationErrors( errors, this, "argName", DicBeanValidationType.REQUIRED_VALUE );
        }
        return errors;
    }

    // PROPERTIES

    private String argName;
    private String argValue;

    public String getArgName()
    {
        return argName;
    }

    public void setArgName( final String argName )
    {
        this.argName = argName;
    }

    public String getArgValue()
    {
        return argValue;
    }

    public void setArgValue( final String argValue )
    {
        this.argValue = argValue;
    }

    // EQUALS/HASHCODE

    @Override
    protected int keyCompareTo( final DicBean dicBean )
    {
        if ( this == dicBean ) {
            return 0;
        }
        else if ( !this.getClass().isInstance( dicBean ) ) {
            // Accepts only instances of this bean's runtime class or a subclass of it.
            throw new ClassCastException( "expected " + this.getClass().getName() + ", got " + dicBean.getClass().getName() );
        }
        ArgBean right = (ArgBean )dicBean;

        // Orders beans by argName; both names must be non-null.
        return this.getArgName().compareTo( right.getArgName() );
    }

    @Override
    public boolean keyEquals( final DicBean dicBean )
    {
        // Different hashes mean different names, so this exits early. Equal hashes go on to the
        // base check, which compares names and so handles hash collisions.
        if ( keyHashCode() != dicBean.keyHashCode() ) {
            return false;
        }
        return super.keyEquals( dicBean );
    }

    @Override
    public int keyHashCode()
    {
        return getArgName().hashCode();
    }

    // TOSTRING

    @Override
    protected String toStringInternal()
    {
        StringBuilder sb = new StringBuilder();
        // Name and value come first, then the base part, which here adds only the audit recnos
        // because isNew is always false.
        sb.append( "[argName " + argName + "]" );
        sb.append( "[argValue " + argValue + "]" );
        sb.append( super.toStringInternal() );
        return sb.toString();
    }

    // COPY VALUES

    protected void copyValues( final ArgBean bean )
    {
        // Copies only the name and value; the audit recnos are left as they are.
        this.argName = bean.getArgName();
        this.argValue = bean.getArgValue();
    }
}
