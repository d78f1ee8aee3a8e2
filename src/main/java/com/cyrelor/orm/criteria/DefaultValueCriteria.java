package com.cyrelor.orm.criteria;

/**
 * Criteria over the rows of a bean class; the segment is named after the class.
 */
public class DefaultValueCriteria extends SegmentValueCriteria
{
    public DefaultValueCriteria(Class<?> beanClass)
    {
        this(beanClass, true);
    }

    public DefaultValueCriteria(Class<?> beanClass, boolean useAlias)
    {
        super(beanClass.getSimpleName(), useAlias);
    }
}
