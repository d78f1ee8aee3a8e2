package com.cyrelor.hub.util.messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Messages
{
    public static final String copyright = "Licensed Materials -- Property of Acme Software Ltd.\n"
            + "(c) Copyright Acme Software Ltd. 2013, 2014\nUS Government "
            + "Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with Acme Software Ltd.";

    /**
     * A constant containing the key prefix to a kernel message
     */
    public static final String KERNEL_SMT_CODE_KEY = "KernelSmtCode.";
    /**
     * The basename for the properties file associated with this message object.
     */
    public static final String BASE_NAME =
            "com.cyrelor.hub.util.messages.hubmessages_";
    /**
     * User Language Property Key for user.language retrieval from translations
     */
    public static final String USER_LANGUAGE_PROPERTY_KEY = "user.language";
    /**
     * User Country Property Key for user.country retrieval from translations
     */
    public static final String USER_COUNTRY_PROPERTY_KEY = "user.country";
    /**
     * Default language (English), used only when we can't pull the value from
     * System.getProperty
     */
    public static final String USER_LANGUAGE_DEFAULT = "en";
    /**
     * Default country (USA), used only when we can't pull the value from
     * System.getProperty
     */
    public static final String USER_COUNTRY_DEFAULT = "US";
    /**
     * The singleton instance
     */
    private static Messages instance = null;
    private static Pattern formatSpecRegexPattern =
        Pattern.compile("%[a-z]+");

    /**
     * Locale used when no locale is passed in.
     */
    private Locale m_defaultLocale;
    /**
     * Configured locale list from client
     */
    private List<Locale> m_localeList = new ArrayList<Locale>();
    /**
     * ResourceBundles keyed by language and country.
     */
    private Map<String, ResourceBundle> m_bundleMap =
            new HashMap<String, ResourceBundle>();

    /**
     * Creates a singleton instance based on the locale list
     *
     * @param smtCodeList comma-separated list of locale codes, or null to
     *            reuse an existing instance
     *
     * @return a Message instance
     */
    synchronized static public Messages createInstance(String smtCodeList)
    {
        // A non-null code list always builds a new instance and replaces any existing one, so the
        // last caller with a list wins. A null list only builds one when none exists yet.
        if (instance == null || smtCodeList != null)
        {
            instance = new Messages(smtCodeList);
        }

        return instance;
    }

    /**
     * Returns the singleton instance of Messages.
     *
     * @return Messages, the singleton instance.
     */
    static public Messages getInstance()
    {
        // Passing null means this never rebuilds an existing instance. On first use it builds one
        // from the system locale alone.
        return Messages.createInstance(null);
    }

    /**
     * Returns an internationalized and formatted message using the i18n message
     * files. This method will use the default language and country.
     *
     * @param key the key used to reference the message.
     * @param args for formatting of message (Objects) may be null.
     * @return the message with values replaced.
     */
    public static String format(final String key, final Object... args)
    {
        return getInstance().formatMessage(key, args);
    }

    /**
     * Returns an internationalized and formatted message using the i18n message
     * files. This method will use the locale passed in.
     *
     * @param key the key used to reference the message.
     * @param locale the locale to look up
     * @param args for formatting of message (Objects) may be null.
     * @return the message with values replaced.
     */
    public static String format(
            final String key, final Locale locale, final Object... args)
    {
        return getInstance().formatMessage(key, locale, args);
    }

    /**
     * Gets the message belonging to this key.
     *
     * @param key the key used to reference the message.
     * @return the message associated with the key.
     */
    public static String getString(final String key)
    {
        return getInstance().getMessageString(key);
    }

    /**
     * Get the i18n translated message.
     *
     * @param key message file key.
     * @param locale the locale to use for this message.
     * @return the translated message
     */
    public static String getString(final String key, final Locale locale)
    {
        return getInstance().getMessageString(key, locale);
    }

    /**
     * Returns a formatted message retrieved from the ResourceBundle using the
     * default bundle locale.
     *
     * @param key String Message key
     * @param args Arguments, optional
     *
     * @return The message with optional arguments
     */
    public String formatMessage(final String key, final Object... args)
    {
        // The default locale comes from the user.language and user.country system properties, read
        // when the instance was built.
        return this.formatMessage(key, m_defaultLocale, args);
    }

    /**
     * Returns a formatted message retrieved from the ResourceBundle using the
     * passed in locale.
     *
     * @param key String Message key
     * @param locale Locale that is requested
     * @param args Arguments, optional
     *
     * @return The message with optional arguments
     */
    public String formatMessage(
            final String key, final Locale locale, final Object... args)
    {
        String msgFormat = getMessageString(key, locale);
        String wrappedKey = "!" + key + "!";

        // When no bundle is loaded for the locale, the lookup returns "!key!". That marker goes
        // back unformatted so it is not parsed as a pattern.
        if (!wrappedKey.equals(msgFormat))
        {
            // An explicit null args array skips MessageFormat entirely, so quotes and braces in
            // the text come back exactly as stored.
            if (args == null)
            {
                return msgFormat;
            }

            /*
             * Kernel messages use C-like specifiers; substitute them with
             * java MessageFormat specifiers.
             */
            if (key.startsWith(KERNEL_SMT_CODE_KEY))
            {
                int index = 0;
                // Each %-specifier is replaced by the next positional index, in order of
                // appearance. For example, "Record %s not found in %d" becomes "Record {0} not
                // found in {1}". Only a % followed by lowercase letters is matched, so "%5d" is
                // left as it is.
                Matcher m = formatSpecRegexPattern.matcher(msgFormat);

                while (m.find())
                {
                    msgFormat = m.replaceFirst("{" + index + "}");
                    index++;
                    // The matcher is rebuilt because replaceFirst returns a new string. The old
                    // matcher still scans the text before the replacement.
                    m = formatSpecRegexPattern.matcher(msgFormat);
                }

                // MessageFormat treats a single quote as an escape, so quotes in kernel text are
                // doubled to print literally. Other messages keep quotes as MessageFormat syntax.
                msgFormat = msgFormat.replaceAll("'", "''");
            }

            MessageFormat formatter = new MessageFormat(msgFormat, locale);

            return formatter.format(args);
        }
        else
        {
            return msgFormat;
        }
    }

    /**
     * Returns a formatted message retrieved from the ResourceBundle using the
     * default bundle locale.
     *
     * @param key String Message key
     *
     * @return The message retrieved from the properties file
     */
    public String getMessageString(final String key)
    {
        return getMessageString(key, m_defaultLocale);
    }

    /**
     * Returns a message retrieved from the ResourceBundle using the
     * passed in locale.
     *
     * @param key String Message key
     * @param locale Locale for which you want the message
     *
     * @return The message retrieved from the properties file
     */
    public String getMessageString(String key, Locale locale)
    {
        try
        {
            // This must match the map keys made by Locale.toString() in setLocaleList, such as
            // "fr_CA". A configured language-only locale has the key "fr", which the fallback
            // below finds. The locale must not be null.
            String officialLocaleForm =
                locale.getLanguage() + "_" + locale.getCountry();

            ResourceBundle bundle = null;

            // The lock guards against setLocaleList clearing and refilling the map during the
            // read.
            synchronized (this)
            {
                bundle = m_bundleMap.get(officialLocaleForm);
                if (bundle == null)
                {
                    bundle = m_bundleMap.get(locale.getLanguage());
                }
            }
            // A configured locale whose bundle failed to load is stored with a null bundle, so it
            // also yields "!key!".
            return bundle != null ? bundle.getString(key) : "!" + key + "!";
        }
        catch (MissingResourceException exception)
        {
            // A key missing from a loaded bundle gives a marker that includes the locale, such as
            // "!fr_CA!key!".
            return "!" + locale + "!" + key + "!";
        }
    }

    /**
     * Get a List<Locale> of the locales that are configured to be used
     *
     * @return A copy of the list of locales
     */
    public List<Locale> getLocaleList()
    {
        List<Locale> locales = new ArrayList<Locale>();
        synchronized (this)
        {
            for (Locale aLocale : m_localeList)
            {
                // Callers get clones in a new list, so changes to the result do not touch the
                // configured locales.
                locales.add((Locale) aLocale.clone());
            }
            return locales;
        }
    }

    /**
     * Set the locale list for messages
     *
     * @param localeList List<Locale> the list of locales to use; a null or
     *            empty list is ignored
     */
    public void setLocaleList(List<Locale> localeList)
    {
        // A null or empty list leaves the current locales and bundles in place.
        if ( localeList != null && !localeList.isEmpty()) 
        {
            synchronized (this)
            {
                // Both collections are rebuilt together so each listed locale has a map entry.
                m_bundleMap.clear();
                m_localeList.clear();
                for (Locale aLocale : localeList)
                {
                    String officialLocaleForm = aLocale.toString();
                    ResourceBundle bundle = null;
                    try
                    {
                        // BASE_NAME ends in "_", so the bundle name is, for example,
                        // "hubmessages_fr_CA". If that fails, "hubmessages_fr" is tried.
                        bundle = ResourceBundle.getBundle(BASE_NAME
                                    + officialLocaleForm,
                                    aLocale);
                    }
                    catch (MissingResourceException e)
                    {
                        try
                        {
                            //see if you can find at least the language
                            bundle = ResourceBundle.getBundle(BASE_NAME
                                    + aLocale.getLanguage(),
                                    aLocale);
                        }
                        catch (MissingResourceException e1)
                        {
                            //guess default is all that is available
                        }
                    }
                    // A duplicate locale overwrites its map entry but is added to the list again.
                    m_bundleMap.put(officialLocaleForm,
                            bundle);
                    m_localeList.add(aLocale);
                }
            }
        }
    }

    /**
     * This constructor creates an i18n Messages object.
     *
     * It tries to figure out what the running Locales are and then cache them
     * for easier access later
     */
    private Messages(String smtCodeList)
    {
        String language = System.getProperty(
                USER_LANGUAGE_PROPERTY_KEY,
                USER_LANGUAGE_DEFAULT);
        String country = System.getProperty(
                USER_COUNTRY_PROPERTY_KEY,
                USER_COUNTRY_DEFAULT);
        m_defaultLocale = new Locale(language, country);
        List<Locale> localeList = new ArrayList<Locale>();
        //try to load the smtCodeList if there is one
        if (smtCodeList != null && smtCodeList.length() != 0)
        {
            // For example, "fr_CA, de" gives the locales fr_CA and de with an empty country. Any
            // token after the second one is ignored.
            String[] smtCodes = smtCodeList.split(",");
            //parse each item in the list
            for (String smtCode : smtCodes)
            {
                //first strip any trailing or leading spaces
                String[] smtCodeTokens = smtCode.trim().split("_");
                if (smtCodeTokens.length >= 1)
                {
                    //found a variation of a locale string
                    language = smtCodeTokens[0];
                    if (smtCodeTokens.length >= 2)
                    {
                        country = smtCodeTokens[1];
                    }
                    else
                    {
                        country = ""; //no country given; avoid a null country
                    }
                    Locale locale = new Locale(language, country);
                    localeList.add(locale);
                }
            }
        }
        else
        {
            // An empty or null list leaves the system default locale as the only one.
            localeList.add(m_defaultLocale); //default is the only one if not specified
        }
        setLocaleList(localeList);
    }
}
