/*
 * Loads a classpath properties resource into this object and then replaces its Password entry with
 * the decoded value. setPropertyFileName must be called before init; afterwards the object is used
 * as an ordinary Properties.
 */
package com.cyrelor.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Subclass of Properties class that supports encrypted passwords.
 * <p/>
 * After loading the property file, the Password property is decrypted with <code>PwdHelper</code>.
 */
public class DPwdProperties extends Properties {

    public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private String propertyFileName = null;

    public String getPropertyFileName() {
        return propertyFileName;
    }

    public void setPropertyFileName(String propertyFileName) {
        this.propertyFileName = propertyFileName;
    }

    public void init() {
        // Names with neither a leading slash nor a colon get one, so Class.getResource resolves
        // them from the classpath root rather than this class's package: app.properties becomes
        // /app.properties. A null or empty name fails here.
        if ((propertyFileName.charAt(0) != '/') && (-1 == propertyFileName.indexOf(':'))) {
            propertyFileName = "/" + propertyFileName;
        }

        try {
            URL propertiesURL = DPwdProperties.class.getResource(propertyFileName);

            // A resource that can't be found loads nothing and raises no error, and I/O errors are
            // printed rather than thrown.
            if (propertiesURL != null) {
                InputStream is = propertiesURL.openStream();
                try {
                    load(is);
                } finally {
                    is.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The key match is case-sensitive; whitespace around the value is trimmed before decoding,
        // and the decoded value overwrites the same key.
        String passwordEncryped = getProperty("Password");
        if (passwordEncryped != null) {
            passwordEncryped = PwdHelper.dcp(passwordEncryped.trim());
            put("Password", passwordEncryped);
        }

    }
}
