/*
 * Abstract base for attribute rules that keeps attrCode and recStatFilter as argument beans,
 * looked up by their reserved names. recStatFilter treats the default "A" as absent. The setter
 * removes the argument when given the default, and the getter returns the default when no argument
 * exists, so the default is never stored as an argument.
 */
package com.cyrelor.dictionary.bean;

import java.util.HashSet;
import java.util.Set;

public abstract class AttributeRuleBean
    extends RuleBean
{
    public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * This field is not final, so assigning it changes the default that every instance stores and
     * reports.
     */
    public static String DEFAULT_RECSTAT_FILTER = "A";

    public static final String ATTRCODE = "attrCode";
    public static final String RECSTAT_FILTER = "recStatFilter";

    // DEFINITION

    static Set<String> reservedArgNames = new HashSet<String>();
    static
    {
        reservedArgNames.add( ATTRCODE );
        reservedArgNames.add( RECSTAT_FILTER );
    }

    @Override
    protected boolean isReservedArgName( final String argName )
    {
        if ( reservedArgNames.contains( argName ) ) {
            return true;
        }
        return super.isReservedArgName( argName );
    }

    // PROPERTIES

    public void setAttrCode( final String attrCode )
    {
        // Blank or null removes the code, so getAttrCode returns null afterwards.
        if ( attrCode == null || attrCode.trim().length() == 0 ) {
            removeArgBean( ATTRCODE );
        }
        else {
            addArgBean( createArgBeanInternal( ATTRCODE, attrCode ) );
        }
    }

    public String getAttrCode()
    {
        ArgBean argBean = this.getArgBean( ATTRCODE );
        if ( argBean == null ) {
            return null;
        }
        return argBean.getArgValue();
    }

    public void setRecStatFilter( final String recStatFilter )
    {
        // For example "A" removes the argument, "AI" is stored, and " A" is stored as is because
        // the equality test does not trim.
        if ( recStatFilter == null || recStatFilter.trim().length() == 0 || DEFAULT_RECSTAT_FILTER.equals( recStatFilter ) ) {
            removeArgBean( RECSTAT_FILTER );
        }
        else {
            addArgBean( createArgBeanInternal( RECSTAT_FILTER, recStatFilter ) );
        }
    }

    public String getRecStatFilter()
    {
        ArgBean argBean = this.getArgBean( RECSTAT_FILTER );
        if ( argBean == null ) {
            // An absent argument reads back as the current default.
            return DEFAULT_RECSTAT_FILTER; // default
        }
        return argBean.getArgValue();
    }

}
