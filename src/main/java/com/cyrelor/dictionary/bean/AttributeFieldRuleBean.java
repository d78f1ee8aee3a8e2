/*
 * Attribute rule bean for the MEMBER_ATTRIBUTE_FIELD rule type. It stores its field name as an
 * argument bean keyed "fldName". The reserved-name check tests this class's set first, then defers
 * to the superclass chain, so fldName, attrCode and recStatFilter are all reserved here.
 */
package com.cyrelor.dictionary.bean;

import com.cyrelor.api.rule.RuleType;

import java.util.HashSet;
import java.util.Set;

public class AttributeFieldRuleBean
    extends AttributeRuleBean
{
    public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    // CONSTANTS
    public static final String FLDNAME = "fldName";

    // DEFINITION

    static Set<String> reservedArgNames = new HashSet<String>();
    static
    {
        reservedArgNames.add( FLDNAME );
    }

    /**
     * MEMBER_ATTRIBUTE_FIELD is the only rule type accepted.
     */
    static Set<RuleType> validRuleTypes = new HashSet<RuleType>();
    static
    {
        validRuleTypes.add( RuleType.MEMBER_ATTRIBUTE_FIELD );
    }

    public AttributeFieldRuleBean()
    {
        super();
    }

    /**
     * The copy constructor runs the default constructor first, then copies the values from the
     * given bean.
     */
    public AttributeFieldRuleBean( final AttributeFieldRuleBean bean )
    {
        this();
        copyValues( bean );
    }

    @Override
    public Set<RuleType> getValidRuleTypes()
    {
        return validRuleTypes;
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

    public void setFldName( final String fldName )
    {
        // A null or whitespace-only name removes the argument, so getFldName then returns null;
        // other names are stored untrimmed.
        if ( fldName == null || fldName.trim().length() == 0 ) {
            removeArgBean( FLDNAME );
        }
        else {
            addArgBean( createArgBeanInternal( FLDNAME, fldName ) );
        }
    }

    public String getFldName()
    {
        ArgBean argBean = this.getArgBean( FLDNAME );
        if ( argBean == null ) {
            return null;
        }
        return argBean.getArgValue();
    }

}
