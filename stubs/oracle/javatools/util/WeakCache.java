/*
 * Stand-in for the Java tools' oracle.javatools.util.WeakCache: a map whose
 * values are held weakly.
 */
package oracle.javatools.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakCache<K, V> {
  private final Map<K, WeakReference<V>> _map = new HashMap<K, WeakReference<V>>();

  public synchronized V get(K key) {
    WeakReference<V> ref = _map.get(key);
    V value = ref != null ? ref.get() : null;
    if (ref != null && value == null)
      _map.remove(key);
    return value;
  }

  public synchronized void put(K key, V value) {
    _map.put(key, new WeakReference<V>(value));
  }
}
