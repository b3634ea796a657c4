package oracle.jdeveloper.java.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLKey;
import oracle.javatools.parser.java.v2.classfile.ClassFile;
import oracle.javatools.util.Maps;

/**
 * Keeps the parsed class files by URL, read anew when a file changes.
 */
public final class ClassFileCache {
  private static final Maps.CacheMap<URLKey, Object[]> CACHE =
    new Maps.CacheMap<URLKey, Object[]>(Maps.CacheMap.SOFT);

  private ClassFileCache() {
  }

  /**
   * @return the class file at the URL, or null when it cannot be read.
   */
  public static ClassFile getClassFile(URL url) {
    URLKey key = URLKey.getInstance(url);
    long lastModified = URLFileSystem.lastModified(url);
    Object[] entry = CACHE.get(key);
    if (entry != null && (Long)entry[0] == lastModified)
      return (ClassFile)entry[1];
    ClassFile classFile;
    try (InputStream in = URLFileSystem.openInputStream(url)) {
      classFile = new ClassFile(in.readAllBytes());
    }
    catch (IOException | RuntimeException e) {
      return null;
    }
    CACHE.put(key, new Object[] { lastModified, classFile });
    return classFile;
  }
}
