package tv.miroro.zues.toolkit.cache.memory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** A memory cache whose values go once nothing else holds them. */
public class WeakReferenceCache<V> {

    private final Map<Object, WeakReference<V>> map = new HashMap<>();

    public synchronized V get(Object key) {
        WeakReference<V> ref = map.get(key);
        V value = ref == null ? null : ref.get();
        if (ref != null && value == null) {
            map.remove(key);
        }
        return value;
    }

    public synchronized void put(Object key, V value) {
        map.put(key, new WeakReference<>(value));
    }
}
