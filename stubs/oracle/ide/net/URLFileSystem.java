/*
 * Stand-in for the IDE platform's virtual file system, oracle.ide.net.URLFileSystem.
 * Each call goes to the helper registered for the URL's protocol, or to the
 * base URLFileSystemHelper, which works on file: and jar: URLs.
 */
package oracle.ide.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class URLFileSystem {
  private static final URLFileSystemHelper DEFAULT_HELPER = new URLFileSystemHelper();
  private static final Map<String, URLFileSystemHelper> HELPERS = new ConcurrentHashMap<String, URLFileSystemHelper>();

  private URLFileSystem() {
  }

  /**
   * Hands every URL of the protocol to the helper.
   */
  public static void registerHelper(String protocol, URLFileSystemHelper helper) {
    HELPERS.put(protocol, helper);
  }

  static boolean hasHelper(String protocol) {
    return HELPERS.containsKey(protocol);
  }

  private static URLFileSystemHelper helper(URL url) {
    URLFileSystemHelper helper = HELPERS.get(url.getProtocol());
    return helper != null ? helper : DEFAULT_HELPER;
  }

  /** A child of a folder, and whether it is a folder itself. */
  public static final class FileInfo {
    private final URL _url;
    private final boolean _directory;

    FileInfo(URL url, boolean directory) {
      _url = url;
      _directory = directory;
    }

    public URL getURL() {
      return _url;
    }

    public boolean isDirectory() {
      return _directory;
    }
  }

  public static boolean exists(URL url) {
    return helper(url).exists(url);
  }

  public static FileInfo[] ls(URL url) {
    URL[] children = list(url);
    if (children == null)
      return null;
    FileInfo[] infos = new FileInfo[children.length];
    for (int i = 0; i < children.length; i++)
      infos[i] = new FileInfo(children[i], isDirectory(children[i]));
    return infos;
  }

  public static URL[] list(URL url) {
    return helper(url).list(url);
  }

  public static String getFileName(URL url) {
    return helper(url).getFileName(url);
  }

  /** @return the file name without its suffix. */
  public static String getName(URL url) {
    String fileName = getFileName(url);
    int dot = fileName.lastIndexOf('.');
    return dot > 0 ? fileName.substring(0, dot) : fileName;
  }

  /** @return the suffix of the file name with its dot, or "". */
  public static String getSuffix(URL url) {
    String fileName = getFileName(url);
    int dot = fileName.lastIndexOf('.');
    return dot >= 0 ? fileName.substring(dot) : "";
  }

  public static boolean hasSuffix(URL url, String suffix) {
    return url.getPath().endsWith(suffix);
  }

  public static boolean hasSuffix(URL url, String[] suffixes) {
    for (String suffix : suffixes) {
      if (hasSuffix(url, suffix))
        return true;
    }
    return false;
  }

  /** @return the platform path of a file URL. */
  public static String getPath(URL url) {
    return URLFileSystemHelper.toFile(url).getPath();
  }

  public static URL getParent(URL url) {
    return helper(url).getParent(url);
  }

  public static long lastModified(URL url) {
    return helper(url).lastModified(url);
  }

  public static long getLength(URL url) {
    return helper(url).getLength(url);
  }

  public static boolean isDirectory(URL url) {
    return helper(url).isDirectory(url);
  }

  public static boolean isLocal(URL url) {
    return helper(url).isLocal(url);
  }

  public static boolean canCreate(URL url) {
    return helper(url).canCreate(url);
  }

  public static InputStream openInputStream(URL url) throws IOException {
    return helper(url).openInputStream(url);
  }

  public static OutputStream openOutputStream(URL url) throws IOException {
    return helper(url).openOutputStream(url);
  }
}
