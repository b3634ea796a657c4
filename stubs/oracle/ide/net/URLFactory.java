/*
 * Stand-in for the IDE platform's oracle.ide.net.URLFactory: makes URLs.
 * A URL of a protocol that has a URLFileSystem helper reads through URLFileSystem.
 */
package oracle.ide.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import oracle.javatools.util.WeakCache;

public final class URLFactory {
  private static final WeakCache<String, URL> INTERNED = new WeakCache<String, URL>();

  private static final URLStreamHandler VFS_HANDLER = new URLStreamHandler() {
    protected URLConnection openConnection(URL url) {
      return new URLConnection(url) {
        public void connect() {
        }

        public InputStream getInputStream() throws IOException {
          return URLFileSystem.openInputStream(url);
        }
      };
    }
  };

  private URLFactory() {
  }

  public static URL newURL(String protocol, String path) {
    try {
      return new URL(protocol, "", -1, path, URLFileSystem.hasHelper(protocol) ? VFS_HANDLER : null);
    }
    catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** @return the relative path appended to the directory URL. */
  public static URL newURL(URL dir, String relative) {
    String path = dir.getFile();
    if (!path.endsWith("/"))
      path += "/";
    return newURL(dir.getProtocol(), path + relative);
  }

  public static URL newDirURL(URL dir, String relative) {
    return newURL(dir, relative.endsWith("/") ? relative : relative + "/");
  }

  /**
   * @param archive the archive's URL, or a jar: URL of a folder in it, to
   * which the entry is relative.
   */
  public static URL newJarURL(URL archive, String entry) {
    if (JarUtil.isJarURL(archive))
      return newURL(archive, entry == null ? "" : entry);
    return newURL("jar", archive + "!/" + (entry == null ? "" : entry));
  }

  public static URL replacePathPart(URL url, String path) {
    return newURL(url.getProtocol(), path);
  }

  public static URL intern(URL url) {
    synchronized (INTERNED) {
      URL interned = INTERNED.get(url.toString());
      if (interned != null)
        return interned;
      INTERNED.put(url.toString(), url);
      return url;
    }
  }
}
