package oracle.jdeveloper.java;

/**
 * Implemented by providers that cache what they find.
 */
public interface CacheSupport {
  void beginCacheUse();

  void endCacheUse();

  void flushCache();
}
