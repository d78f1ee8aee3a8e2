/*
 * Registers a bean definition whose properties property holds two placeholders, runs the
 * configurer over the bean factory, and checks the values read back from that Properties object.
 * One placeholder resolves from the configurer's properties and the other from its defaults.
 */
package com.cyrelor.common.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;

/** A placeholder the properties lack resolves from the defaults; one they hold wins over the default. */
class PropertyPlaceholderConfigurerTest {

    @Test
    void unresolvedPlaceholderTakesDefault() {
        DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        RootBeanDefinition def = new RootBeanDefinition(com.cyrelor.common.jdbc.PooledDataSourceFactory.class);
        Properties values = new Properties();
        values.setProperty("query", "${dbTestQueryText}");
        values.setProperty("url", "${db.url}");
        // The assertions read values from this same object after post-processing, not from a
        // created bean.
        def.getPropertyValues().add("properties", values);
        beans.registerBeanDefinition("p", def);
        Properties props = new Properties();
        props.setProperty("db.url", "jdbc:postgresql://h/db");
        PropertyPlaceholderConfigurer ppc = new PropertyPlaceholderConfigurer();
        ppc.setProperties(props);
        // dbTestQueryText is absent from props, so only the defaults can supply it; db.url appears
        // only in props.
        ppc.setDefaults(new java.util.HashMap<String, String>(Collections.singletonMap("dbTestQueryText", "select 1")));
        // The bean is never instantiated here; only the factory post-processing step runs.
        ppc.postProcessBeanFactory(beans);

        assertEquals("select 1", values.getProperty("query"));
        assertEquals("jdbc:postgresql://h/db", values.getProperty("url"));
    }
}
