/*
 * Keeps at most max entries in insertion order.
 */
package common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its eldest entry once it holds more than max entries.
 */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {
    private final int max;

    public CacheMap(int max) {
        this.max = max;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // LinkedHashMap asks this after each insert. With max 2, a third put makes size 3, so the
        // first key inserted is evicted.
        return size() > max;
    }
}
