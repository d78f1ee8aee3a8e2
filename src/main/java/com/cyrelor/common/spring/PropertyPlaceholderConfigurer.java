package com.cyrelor.common.spring;

import java.util.Map;
import java.util.Properties;

/**
 * The value of a PropertyOrFieldReference in the Spring configuration file may either be a property identifier (e.g.
 * <code>${seGeocodeServerUrl}</code>) or an absolute value (e.g. <code>http://localhost/geocode</code>).
 * <p>
 * 
 * In order to externalize an absolute value, place it in the Java property file and replace the Spring configuration
 * value with it's property identifier. This class augments Spring's <code>PropertyPlaceholderConfigurer</code> with the
 * ability to specify a map of property identifier, default value pairs <code>defaults</code>. When a property
 * identifier is missing from the Java property file, the <code>defaults</code> property map acts as a fallback before
 * returning <code>null</code>.
 * <p>
 * 
 * An example:
 * 
 * <pre>
 * &lt;bean id=&quot;parentPropertyPlaceholderConfigurer&quot; class=&quot;com.cyrelor.common.spring.PropertyPlaceholderConfigurer&quot;&gt;
 * &lt;property name=&quot;defaults&quot;&gt;
 *   &lt;map&gt;
 *       &lt;entry key=&quot;dbTestQueryText&quot; value=&quot;select getdate( ) -- SQL Server&quot; /&gt;
 *   &lt;/map&gt;
 * &lt;/property&gt;
 * &lt;property name=&quot;location&quot;&gt;
 *   &lt;value&gt;classpath:Main.properties&lt;/value&gt;
 * &lt;/property&gt;
 * &lt;/bean&gt;
 * </pre>
 * 
 */
public class PropertyPlaceholderConfigurer extends org.springframework.beans.factory.config.PropertyPlaceholderConfigurer {

    private Map<String, String> defaults;

    public void setDefaults(Map<String, String> defaults) {
        this.defaults = defaults;
    }

    public Map<String, String> getDefaults() {
        return defaults;
    }

    @Override
    protected String resolvePlaceholder(String placeholder, Properties props, int systemPropertiesMode) {
        String ret = super.resolvePlaceholder(placeholder, props, systemPropertiesMode);
        if (ret == null && defaults != null) {
            ret = defaults.get(placeholder);
        }

        return ret;
    }

}
