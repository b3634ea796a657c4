/*
 * Stand-in for the Java tools' oracle.javatools.util.Maps: cache maps whose
 * values are held weakly, softly or strongly, optionally bounded to the most
 * recently used entries.
 */
package oracle.javatools.util;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Maps {
  private Maps() {
  }

  /** Keeps at most max entries, dropping the least recently used. */
  public static class BoundedLruCacheStrategy<K, V> {
    final int _max;
    final CacheMap.Strength _strength;

    public BoundedLruCacheStrategy(int max, CacheMap.Strength strength) {
      _max = max;
      _strength = strength;
    }
  }

  public static class CacheMap<K, V> extends AbstractMap<K, V> {
    public enum Strength { WEAK, SOFT, STRONG }

    public static final Strength SOFT = Strength.SOFT;

    private final Strength _strength;
    private final Map<K, Object> _map;

    public CacheMap(Strength strength) {
      _strength = strength;
      _map = new HashMap<K, Object>();
    }

    public CacheMap(final BoundedLruCacheStrategy<K, V> strategy) {
      _strength = strategy._strength;
      _map = new LinkedHashMap<K, Object>(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<K, Object> eldest) {
          return size() > strategy._max;
        }
      };
    }

    @SuppressWarnings("unchecked")
    private V deref(Object held) {
      return held instanceof Reference ? ((Reference<V>)held).get() : (V)held;
    }

    public synchronized V get(Object key) {
      return deref(_map.get(key));
    }

    public synchronized V put(K key, V value) {
      Object held = _strength == Strength.WEAK ? new WeakReference<V>(value)
                  : _strength == Strength.SOFT ? new SoftReference<V>(value) : value;
      return deref(_map.put(key, held));
    }

    public synchronized V remove(Object key) {
      return deref(_map.remove(key));
    }

    public synchronized void clear() {
      _map.clear();
    }

    /** @return a snapshot of the entries whose values are still held. */
    public synchronized Set<Map.Entry<K, V>> entrySet() {
      Map<K, V> live = new LinkedHashMap<K, V>();
      for (Map.Entry<K, Object> entry : _map.entrySet()) {
        V value = deref(entry.getValue());
        if (value != null)
          live.put(entry.getKey(), value);
      }
      return live.entrySet();
    }
  }

  /** A cache map known by a name. */
  public static class ManagedCacheMap<K, V> extends CacheMap<K, V> {
    private final String _name;

    public ManagedCacheMap(Strength strength, String name) {
      super(strength);
      _name = name;
    }

    public String toString() {
      return _name;
    }
  }
}
