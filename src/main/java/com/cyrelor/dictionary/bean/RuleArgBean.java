package com.cyrelor.dictionary.bean;

/**
 * One name/value argument of a rule (RuleArg row).
 */
public class RuleArgBean extends ArgBean
{
    public RuleArgBean()
    {
        super();
    }

    public RuleArgBean( final RuleArgBean bean )
    {
        this();
        copyValues( bean );
    }
}
