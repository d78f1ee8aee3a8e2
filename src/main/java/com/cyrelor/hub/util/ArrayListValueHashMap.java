/*
 * Groups values by key: add appends each value to an ArrayList kept under its key, creating that
 * list the first time the key is seen, while the inherited HashMap methods still read or replace
 * whole lists.
 */
package com.cyrelor.hub.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArrayListValueHashMap<K, V>
    extends HashMap<K, List<V>>
    implements ListValueMap<K, V>
{

    public static final String copyright = "Licensed Materials -- Property of Acme Software Ltd.\n" +
            "(c) Copyright Acme Software Ltd. 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software Ltd.";

    public ArrayListValueHashMap(int initialCapacity, float loadFactor)
    {
        super(initialCapacity, loadFactor);
    }

    public ArrayListValueHashMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    public ArrayListValueHashMap()
    {
        super();
    }

    @Override
    public void add(K key, V value)
    {
        List<V> valueList = get(key);
        // A key mapped to null is treated like an absent key and given a new list.
        if (valueList == null)
        {
            valueList = new ArrayList<V>();
            put(key, valueList);
        }

        valueList.add(value);
    }
}
