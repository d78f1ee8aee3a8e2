package com.cyrelor.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class StringUtils
{
    public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * This method takes a single string and breaks it up into individual
     * String objects based on a delimiter. The resulting string(s) will be
     * added to a collection.
     * 
     * @param filter The string to split
     * @param delimiter The delimiter regex used to split the filter
     * @param retainOrder true for an ordered list, false for a set
     * @return A collection of filter items.
     */
    public static Collection<String> getStrings(String filter, String delimiter, boolean retainOrder)
    {
        // The collection kind is chosen before the empty check, so null or empty input still
        // returns an empty collection of the requested kind.
        Collection<String> ret = retainOrder ? new ArrayList<String>() : new HashSet<String>();
        if (filter == null || filter.length() == 0) {
            return ret;
        }

        // The delimiter is a regex, so "|" or "." must be escaped. Trailing empty items are
        // dropped, and the set form collapses duplicates.
        String[] filterArray = filter.split(delimiter);
        for (String val : filterArray) {
            ret.add(val);
        }

        return ret;
    }
}
