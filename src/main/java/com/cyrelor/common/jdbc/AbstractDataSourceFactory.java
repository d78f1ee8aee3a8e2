/*
 * Builds a javax.sql.DataSource from a Properties object. init loads the class named by the
 * prefixed className key, hands that instance to the subclass's wrapDataSource to be decorated,
 * then copies each other prefixed property onto the raw source, the wrapper and any beans the
 * subclass registered. setProperties, and setPropertyPrefix if used, must be called before init,
 * and getDataSource returns null until init has run. Password entries are decoded by one of three
 * helper routines before injection, and all three end up as the bean property named password.
 */
package com.cyrelor.common.jdbc;

import com.cyrelor.common.util.Pwd2Helper;
import com.cyrelor.common.util.Pwd3Helper;
import com.cyrelor.common.util.PwdHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtils;

/**
 * This class is the base implementation of a configurable data source.
 * <p>
 * 
 * The following properties are used to configure the data source:
 * <li><code>className</code>: The class name of the data source. This is a required property.</li>
 * 
 */
public abstract class AbstractDataSourceFactory {

    public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Holds the outermost decorator returned by wrapDataSource once init has run.
     */
    protected DataSource wrappedDataSource;

    /**
     * Prepended verbatim to every key init reads, so it must include any separator: prefix "db."
     * turns key "db.url" into the property url, and several data sources can share one Properties
     * object.
     */
    protected String propertyPrefix = "";

    protected Properties properties;

    /**
     * Wraps the raw <code>dataSource</code> with decorators.
     * 
     * Every bean that should receive the configured properties is added to the <code>configurableBeans</code>
     * collection.
     * 
     * @param dataSource the raw data source bean
     * @param configurableBeans a collection which contains <code>dataSource</code> and each bean that should receive
     *            the configured properties
     * 
     * @return the ultimate wrapped data source decorator
     */
    protected abstract DataSource wrapDataSource(DataSource dataSource, Set<Object> configurableBeans);

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @SuppressWarnings("deprecation")
    public void init() throws ClassNotFoundException, InstantiationException, InvocationTargetException,
            IllegalAccessException {
        String prefixedPropertyName;
        String propertyName;
        String propertyValue;
        String keyFile;
        String ivFile;
        String provider;
        if (properties == null) {
            throw new IllegalArgumentException("Property 'properties' is required");
        }
        Set<Object> configurableBeans = new HashSet<Object>();
        // Requires a DataSource class with an accessible no-argument constructor; if the key is
        // missing or the class can't be loaded, created or cast, init fails before anything is
        // wrapped or configured.
        DataSource rawDataSource = (DataSource) Class
                .forName(properties.getProperty(propertyPrefix + "className")).newInstance();
        configurableBeans.add(rawDataSource);

        // The set already holds the raw source when the subclass sees it, the subclass adds its
        // own beans, and the returned wrapper is added last; as a HashSet it configures a bean
        // registered twice only once.
        wrappedDataSource = wrapDataSource(rawDataSource, configurableBeans);
        configurableBeans.add(wrappedDataSource);

        // A Properties enumeration has no fixed order, so properties are applied in no particular
        // sequence; className is skipped because it was used above.
        for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
            prefixedPropertyName = (String) e.nextElement();
            if (prefixedPropertyName.startsWith(propertyPrefix)) {
                propertyName = prefixedPropertyName.substring(propertyPrefix.length());
                if (!propertyName.equalsIgnoreCase("className")) {
                    propertyValue = properties.getProperty(prefixedPropertyName);
                    // Keys match case-insensitively, and each password variant is renamed to the
                    // lower-case property password, so whichever variant is present sets the same
                    // bean property.
                    if (propertyName.equalsIgnoreCase("password")) {
                        propertyName = "password";
                        propertyValue = PwdHelper.dcp(propertyValue);
                    } else if (propertyName.equalsIgnoreCase("password2")) {
                        propertyName = "password";
                        propertyValue = Pwd2Helper.dcp(propertyValue);
                    } else if (propertyName.equalsIgnoreCase("password3")) {
                        propertyName = "password";
                        // The AES variant needs two companion keys under the same prefix naming
                        // the key and IV files; the provider key is optional and passed on as null
                        // when absent.
                        keyFile = properties.getProperty(propertyPrefix + "aeskeyfile");
                        if (keyFile == null) {
                            throw new RuntimeException(propertyPrefix + "aeskeyfile not set.");
                        }
                        ivFile = properties.getProperty(propertyPrefix + "aesivfile");
                        if (ivFile == null) {
                            throw new RuntimeException(propertyPrefix + "aesivfile not set.");
                        }
                        provider = properties.getProperty(propertyPrefix + "aesprovider");
                        // The decoded char array is turned into a String because every value
                        // handed to BeanUtils here is a string.
                        propertyValue = new String(Pwd3Helper.dcp(new File(keyFile), new File(ivFile),
                                propertyValue.toCharArray(), provider));
                    }

                    // Every collected bean receives the same name and value, which BeanUtils
                    // converts to the target property's type.
                    for (Object beanToInject : configurableBeans) {
                        BeanUtils.setProperty(beanToInject, propertyName, propertyValue);
                    }

                }
            }
        }
    }

    /**
     * Returns null until init has completed.
     */
    public DataSource getDataSource() {
        return wrappedDataSource;
    }

}
