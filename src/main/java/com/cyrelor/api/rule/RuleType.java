package com.cyrelor.api.rule;

import com.cyrelor.dictionary.bean.AttributeFieldRuleBean;
import com.cyrelor.dictionary.bean.AttributePresentRuleBean;
import com.cyrelor.dictionary.bean.RuleBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Current set of rule types supported.
 */
public enum RuleType
{
    /**
     * The string is the fromString key and toString value, so it must be unique across constants.
     */
    MEMBER_ATTRIBUTE_PRESENT("m.attrpresent"),

    MEMBER_ATTRIBUTE_FIELD("m.attrfield"),

    TASK_TYPE("t.type"),

    TASK_STATUS("t.status"),

    TASK_SRC("t.src"),

    TASK_SCORE("t.score"),
    
    TASK_RELATED_MEMBERS("t.relatedmembers");

    // Provides a constant mapping of String to RuleType constants which is kept in synch with the enumeration as types are added and removed.
    // The toString method of this class provides the String values that will be mapped to the enum when created and must be unique!
    private static Map<String, RuleType> fromStringMap;

    /**
     * Provides the symbolic reference to this rule.  These are the standard options, but technically the value can be anything (just something specified by the product dictionary and has no meaning at this level).
     */
    private String ruleType;

    /**
     * The map is filled after all constants exist. A duplicate string would overwrite the earlier
     * entry.
     */
    static
    {
        fromStringMap = new HashMap<>();

        for (RuleType rt : RuleType.values()) {
        	fromStringMap.put(rt.toString(), rt);
        }
    }

    private RuleType(String ruleType)
    {
		this.ruleType = ruleType;
    }

    /**
     * Returns the RuleType object that corresponds to the passed string.
     *
     * ruleTypeString is the string value of the rule type.
     *
     * Returns null if nothing matches.
     */
    public static RuleType fromString(String ruleTypeString)
    {
        // Null or unknown strings return null.
        return fromStringMap.get(ruleTypeString);
    }

    /**
     * Only the two member rule types get subclasses. The task types share a plain RuleBean, and a
     * null type throws NullPointerException.
     */
    public static RuleBean createRuleBean(RuleType ruleType)
    {
        RuleBean ret;

        switch (ruleType)
        {
        case MEMBER_ATTRIBUTE_PRESENT:
            ret = new AttributePresentRuleBean();
            break;
        case MEMBER_ATTRIBUTE_FIELD:
            ret = new AttributeFieldRuleBean();
            break;
        case TASK_TYPE:
        case TASK_STATUS:
        case TASK_SRC:
        case TASK_SCORE:
        case TASK_RELATED_MEMBERS:
        default:
            ret = new RuleBean();
            break;
        }

        return ret;
    }

    /**
     * The bean's class must match its rule type, or the cast throws ClassCastException.
     */
    public static RuleBean createRuleBean(RuleBean ruleBean)
    {
        RuleBean ret;

        switch (ruleBean.getRuleType())
        {
        case MEMBER_ATTRIBUTE_PRESENT:
            ret = new AttributePresentRuleBean((AttributePresentRuleBean) ruleBean);
            break;
        case MEMBER_ATTRIBUTE_FIELD:
            ret = new AttributeFieldRuleBean((AttributeFieldRuleBean) ruleBean);
            break;
        case TASK_TYPE:
        case TASK_STATUS:
        case TASK_SRC:
        case TASK_SCORE:
        case TASK_RELATED_MEMBERS:
        default:
            ret = new RuleBean(ruleBean);
            break;
        }

        return ret;
    }

    @Override
    public String toString()
	{
		return ruleType;
	}
}
