package com.elvalio.itelmobiledialer.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map from a key to the list of values put under it, in put order; size counts keys.
 */
public class MyMultiMap<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final HashMap<K, List<V>> map = new HashMap<>();

    public synchronized void put(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }

    /** The values under key, or null when there are none. */
    public synchronized List<V> get(Object key) {
        return map.get(key);
    }

    public synchronized boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public synchronized List<V> remove(Object key) {
        return map.remove(key);
    }

    public synchronized int size() {
        return map.size();
    }
}
