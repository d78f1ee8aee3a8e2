package com.cyrelor.dictionary.bean;

/**
 * One name/value argument of a ruleset (RulesetArg row).
 */
public class RulesetArgBean extends ArgBean
{
    public RulesetArgBean()
    {
        super();
    }

    public RulesetArgBean( final RulesetArgBean bean )
    {
        this();
        copyValues( bean );
    }
}
