package com.cyrelor.hub.util;

import java.util.Map;

/**
 * Counters kept in maps.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /** Adds delta to the key's count; a missing key counts as 0. */
    public static <K> void add(Map<K, Integer> map, K key, int delta) {
        Integer count = map.get(key);
        map.put(key, (count == null ? 0 : count.intValue()) + delta);
    }

    /** Subtracts delta from the key's count; a missing key counts as 0. */
    public static <K> void subtract(Map<K, Integer> map, K key, int delta) {
        add(map, key, -delta);
    }
}
