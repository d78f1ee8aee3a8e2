package com.cyrelor.dictionary.bean;

import java.util.Collection;

/**
 * A dictionary bean that holds name/value argument beans keyed by argName.
 */
public interface ArgBeanContainer
{
    void clearArgBeans();

    ArgBean getArgBean( String argName );

    Collection<ArgBean> getArgBeans();

    ArgBean removeArgBean( String argName );

    void addArgBean( ArgBean argBean );
}
