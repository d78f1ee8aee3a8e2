package com.cyrelor.hub.util;

import java.util.List;
import java.util.Map;

/**
 * Map in which each key holds a list of values.
 */
public interface ListValueMap<K, V> extends Map<K, List<V>> {

    /** Appends the value to the key's list, creating the list if needed. */
    void add(K key, V value);
}
