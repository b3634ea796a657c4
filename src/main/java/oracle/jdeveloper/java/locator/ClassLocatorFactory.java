package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.Map;

import oracle.ide.net.JarUtil;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLKey;
import oracle.ide.net.URLPath;
import oracle.javatools.util.Maps;
import oracle.javatools.util.WeakCache;
import oracle.jdeveloper.java.JavaModelFactory;

/**
 * The ClassLocatorFactory defines the core public interface for creating
 * and obtaining ClassLocator instances to locate and load class resources
 * for use with the Java Model.
 * <p>
 * An instance of this factory may be obtained by calling
 * ClassLocatorFactory.getInstance()
 * <pre>
 *    ClassLocatorFactory factory = ClassLocatorFactory.getInstance();
 * </pre>
 * </p>
 */
public class ClassLocatorFactory {

  /**
   * Source locators are held weakly, keyed by the sanitized root URL. Every access synchronizes on
   * the cache.
   */
  private static final WeakCache <URLKey, BaseClassLocator> _sourceLocatorCache 
    = new WeakCache<URLKey, BaseClassLocator>();
  private static Map<URLKey, BaseClassLocator> _classLocatorCache;
  
  // When set, _classLocatorCache becomes a bounded LRU map holding strong
  // references instead of a map holding weak references.
  private static boolean USE_BOUNDED_CACHE = System.getProperty("ASSUME_IMMUTABLE_CLASSPATH_JARS") != null;
  
  static {
    
    // Any value of the property, even an empty one, selects an LRU map of at most 3000 strongly
    // held locators. Without it, locators are held weakly.
    if (USE_BOUNDED_CACHE) {
      Maps.BoundedLruCacheStrategy<URLKey, BaseClassLocator> _boundedLocatorCacheStrategy
        = new Maps.BoundedLruCacheStrategy<URLKey, BaseClassLocator>(3000, Maps.CacheMap.Strength.STRONG);
      _classLocatorCache = new Maps.CacheMap<URLKey, BaseClassLocator>(_boundedLocatorCacheStrategy);
    } else {
      _classLocatorCache = new Maps.CacheMap<URLKey, BaseClassLocator>(Maps.CacheMap.Strength.WEAK);
    }
  }
  
  
  /**
   * getInstance
   * @return ClassLocatorFactory
   */
  public static ClassLocatorFactory getInstance() {
    // The instance comes from JavaModelFactory, not from a field of this class.
    return JavaModelFactory.getInstance().getLocatorFactory();
  }

  /**
   * Our class creation method.
   * @param rootURL The root for the ClassLocator.
   * @param fileType 2 for source, 1 for class files.
   * @return A ClassLocator for the given URL.
   */
  private static BaseClassLocator createURLClassLocator(final URL rootURL, final int fileType) {
    // The jmod suffix test runs before the jar test, so a root matching both gets a
    // JmodURLClassLocator. Anything that is neither falls through to a cached directory locator.
    if (URLFileSystem.hasSuffix(rootURL, new String[] { ".jmod!/", ".jmod!/classes/" }  ))
      return new JmodURLClassLocator(rootURL, fileType);
    else if (JarUtil.isJarURL(rootURL))
      return new JarURLClassLocator(rootURL, fileType);
    else {
      CachedDirURLClassLocator dirUrlClassLocator = new CachedDirURLClassLocator(rootURL, fileType);
      if ("mjdk".equals(rootURL.getProtocol())) {
        // Roots using the "mjdk" protocol hold module classes.
        dirUrlClassLocator.setContainsModuleClasses(true);
      }
      return dirUrlClassLocator;
    }
  }
  
  /**
   * Ensure that all roots ending in .zip/.jar/.jmod are properly jar wrapped, and
   * that all other roots end in /.
   * @param url The url to check and fix if needed.
   * @return A jar wrapped url if it was a jar, otherwise it ends with a /
   * if it did not already.
   */
  private static URL sanitize(URL url) {
     
    // Roots already in jar form pass through unchanged. A file root ending in .jar, .zip or .jmod
    // is wrapped as a jar URL, and "file:/src" becomes "file:/src/".
    if (!JarUtil.isJarURL(url)) {
      String suffix = URLFileSystem.getSuffix(url);

      if (".jar".equals(suffix) || ".zip".equals(suffix) || ".jmod".equals(suffix))
        url = URLFactory.newJarURL(url, null);
      else {
        String path = url.getPath();
        // A null or empty path is left as it is.
        if (path != null && path.length() > 0 && path.charAt(path.length() - 1) != '/')
          url = URLFactory.replacePathPart(url, path + "/");
      }
    }
    
    return url;
  }
  
  /**
   * getSourceLocator
   *
   * Gets a source locator for the specified URL.
   * @param rootURL URL
   * @return BaseClassLocator The source locator for the URL, or null if the
   * URL is null.
   */
  public BaseClassLocator getSourceLocator(URL rootURL) {
    if (rootURL != null) {
      // Sanitizing before building the key makes "file:/src" and "file:/src/" share one locator.
      rootURL = sanitize(rootURL);

      URLKey key = URLKey.getInstance(rootURL);
      
      // Lookup and insert happen under one lock, so concurrent callers for the same root receive a
      // single locator.
      synchronized (_sourceLocatorCache) {
        BaseClassLocator locator = _sourceLocatorCache.get(key);

        if (locator == null) {
          // 2: source files
          locator = createURLClassLocator(rootURL, 2);

          _sourceLocatorCache.put(key.intern(), locator);
        }

        return locator;
      }
    }

    return null;
  }

  /**
   * Returns a incremental ClassLocator instance corresponding to the
   * specified URL. This locator indexes classes in the URL as they are
   * being queried but does not prebuild its index unless buildIndex() or
   * buildIndexInterruptibly() are called on the result.
   * @param rootURL The root for the ClassLocator.
   * @return A ClassLocator.
   */
  public BaseClassLocator getClassLocator(URL rootURL) {
    if (rootURL != null) {
      rootURL = sanitize(rootURL);

      URLKey key = URLKey.getInstance(rootURL);
      BaseClassLocator locator;

      synchronized (_classLocatorCache) {
        locator = _classLocatorCache.get(key);

        if (locator == null) {
          // 1: class files
          locator = createURLClassLocator(rootURL, 1);
          _classLocatorCache.put(key.intern(), locator);
        }

        // Jmod locators are returned bare, without Class-Path composition.
        if (locator instanceof JmodURLClassLocator) {
            return locator;
        }

        // Each call for a jar root returns a new wrapper around the shared cached locator. Results
        // for the same jar are therefore not the same object.
        if (JarUtil.isJarURL(rootURL))
          // compose with JarClassPathClassLocator to honour the Class-Path
          // attribute of the jar
          return new JarClassPathClassLocator(rootURL, locator);
        else
          // Otherwise just return the locator; the composed locator is
          // not cached.
          return locator;
      }
    }

    return null;
  }

  /**
   * Returns a source ClassLocator instance corresponding to the
   * specified URLPath. This locator indexes classes in the URL as they are
   * being queried and does not prebuild the index unless buildIndex() or
   *  buildIndexInterruptibly() are called on the result.
   * @param path The URL path information to locate classes from.
   * @return A ClassLocator that cannot be interrupted while building its
   * index.
   */
  public BaseClassLocator getSourceLocator(final URLPath path) {
    try {
      return createArrayClassLocator(path, 2, false);
    }
    catch (InterruptedException e) {
      // This can never happen for non interruptible locators.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns a source ClassLocator instance corresponding to the
   * specified URLPath. This locator indexes classes in the URL as they are
   * being queried and does not prebuild the index unless buildIndex() or
   * buildIndexInterruptibly() are called on the result.
   * @param path The URL path information to locate classes from.
   * @return A ClassLocator that can be interrupted while building its
   * index.
   */
  public BaseClassLocator getSourceLocatorInterruptibly(final URLPath path) throws InterruptedException {
    return createArrayClassLocator(path, 2, true);
  }

  /**
   * Returns a ClassLocator instance corresponding to the specified URLPath.
   * This locator indexes classes in the URL as they are being queried
   * and does not prebuild the index unless buildIndex() or
   * buildIndexInterruptibly() are called on the result.
   * @param path The URL path information to locate classes from.
   * @return A ClassLocator that cannot be interrupted while building its
   * index.
   */
  public BaseClassLocator getClassLocator(final URLPath path) {
    try {
      return createArrayClassLocator(path, 1, false);
    }
    catch (InterruptedException e) {
      // This can never happen for non interruptible locators.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns a ClassLocator instance corresponding to the specified URLPath.
   * This locator indexes classes in the URL as they are being queried and
   * does not prebuild unless buildIndex() or buildIndexInterruptibly() is
   * called on the result.
   * @param path The URL path information to locate classes from.
   * @return A ClassLocator that can be interrupted while building its index.
   */
  public BaseClassLocator getClassLocatorInterruptibly(final URLPath path) throws InterruptedException {
    return createArrayClassLocator(path, 1, true);
  }
  
  /**
   * Captures the creation and ensuring validity of locators.
   * @param path The path information with the locators.
   * @param fileType The file type of the locator, 2 for source or 1 for class.
   * @param checkInterrupt Whether to throw or not the InterruptedException.
   * @return A non null locator, or null for a null path.
   * @throws InterruptedException
   */
  private BaseClassLocator createArrayClassLocator(final URLPath path, final int fileType, final boolean checkInterrupt) throws InterruptedException {
    // A null path gives null, but a path with no entries gives the shared EMPTY_LOCATOR.
    if (path != null) {
      URL[] urls = path.getEntries();
      int urlCount = urls != null ? urls.length : 0;
      if (urlCount == 0) {
        return BaseClassLocator.EMPTY_LOCATOR;
      }
      BaseClassLocator[] locators = new BaseClassLocator[urlCount];

      // We have to check for null locators here in the collector
      // since clients of this factory should be allowed to return null.
      for (int i = 0; i < urlCount; ++i) {
        // Checked once per entry, before that entry's locator is fetched or created.
        if (checkInterrupt) {
          checkInterrupt();
        }
        URL url = urls[i];

        BaseClassLocator locator;
        // 2 selects source locators; any other value is treated as class files.
        if (fileType == 2) {
          locator = this.getSourceLocator(url);
        }
        else {
          locator = this.getClassLocator(url);
        }

        locators[i] = BaseClassLocator.ensureValid(locator);
      }
      // The locators keep the order of the path entries.
      return (new ArrayClassLocator(locators));
    }
    return null;
  }

  /**
   * Returns a locator instance corresponding to the specified source and
   * class URLPaths. If both are null then this method returns null.
   * The resulting ClassLocator indexes classes in the URLPath as they are
   * being queried and does not prebuild the index unless buildIndex() or
   * buildIndexInterruptibly() are called on the result.
   * @param srcPath The URL path information to locate source files from.
   * @param classPath the URL path information to locate class files from.
   * @return A ClassLocator that cannot be interrupted while building its
   * index.
   */
  public BaseClassLocator getPathLocator(URLPath srcPath, URLPath classPath) {
    // If only one path is null, it is passed through to PathClassLocator.
    if (srcPath == null && classPath == null) {
      return null;
    }
    return PathClassLocator.getInstance(srcPath, classPath);
  }

  /**
   * Returns a locator instance corresponding to the specified source and
   * class URLPaths. If both are null then this method returns null.
   * The resulting ClassLocator indexes classes in the URLPath as they are
   * being queried and does not prebuild the index unless buildIndex() or
   * buildIndexInterruptibly() are called on the result.
   * @param srcPath The URL path information to locate source files from.
   * @param classPath the URL path information to locate class files from.
   * @return A ClassLocator that can be interrupted while building its index.
   */
  public BaseClassLocator getPathLocatorInterruptibly(URLPath srcPath, URLPath classPath) throws InterruptedException {
    if (srcPath == null && classPath == null) {
      return null;
    }
    return PathClassLocator.getInstanceInterruptibly(srcPath, classPath);
  }
  
  /**
   * Interrupt checking of the current thread.
   * @throws InterruptedException If the current thread was interrupted; the
   * interrupted flag is cleared.
   */
  private static void checkInterrupt() throws InterruptedException {
    if (Thread.interrupted()) {
      throw new InterruptedException();
    }
  }
  
}
