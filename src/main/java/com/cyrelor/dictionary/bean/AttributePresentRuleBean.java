/*
 * Attribute rule bean whose only accepted rule type is MEMBER_ATTRIBUTE_PRESENT; the copy
 * constructor runs the no-argument constructor and then copies the other bean's values.
 */
package com.cyrelor.dictionary.bean;

import com.cyrelor.api.rule.RuleType;

import java.util.Collections;
import java.util.Set;

/**
 * Attribute rule that tests whether a member has rows of an attribute.
 */
public class AttributePresentRuleBean
    extends AttributeRuleBean
{
    /**
     * An unmodifiable one-element set, shared by every instance.
     */
    static Set<RuleType> validRuleTypes = Collections.singleton( RuleType.MEMBER_ATTRIBUTE_PRESENT );

    public AttributePresentRuleBean()
    {
        super();
    }

    public AttributePresentRuleBean( final AttributePresentRuleBean bean )
    {
        this();
        copyValues( bean );
    }

    @Override
    public Set<RuleType> getValidRuleTypes()
    {
        return validRuleTypes;
    }
}
