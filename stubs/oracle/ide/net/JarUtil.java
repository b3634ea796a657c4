/*
 * Stand-in for the IDE platform's oracle.ide.net.JarUtil: jar: URL parts and
 * the manifest Class-Path of a jar.
 */
package oracle.ide.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public final class JarUtil {
  private JarUtil() {
  }

  public static boolean isJarURL(URL url) {
    return "jar".equals(url.getProtocol());
  }

  /** @return the archive's own URL. */
  public static URL getJarFileURL(URL url) {
    String file = url.getFile();
    int sep = file.indexOf("!/");
    String archive = sep >= 0 ? file.substring(0, sep) : file;
    int colon = archive.indexOf(':');
    return URLFactory.newURL(archive.substring(0, colon), archive.substring(colon + 1));
  }

  /** @return the entry after "!/", "" at the root. */
  public static String getJarEntry(URL url) {
    String file = url.getFile();
    int sep = file.indexOf("!/");
    return sep >= 0 ? file.substring(sep + 2) : null;
  }

  /**
   * @return the manifest's Class-Path entries, resolved against the jar's
   * folder; archives are given as jar: URLs, in the form the locators use.
   */
  public static URL[] getClassPathURLs(URL jar) throws IOException {
    URL archive = isJarURL(jar) ? getJarFileURL(jar) : jar;
    List<URL> urls = new ArrayList<URL>();
    if (JarIndex.getInstance(archive).exists("META-INF/MANIFEST.MF")) {
      Manifest manifest;
      try (InputStream in = URLFileSystem.openInputStream(URLFactory.newJarURL(archive, "META-INF/MANIFEST.MF"))) {
        manifest = new Manifest(in);
      }
      String classPath = manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
      URL dir = URLFileSystem.getParent(archive);
      for (String entry : classPath == null ? new String[0] : classPath.trim().split("\\s+")) {
        if (entry.isEmpty())
          continue;
        URL url = new URL(dir, entry);
        String suffix = URLFileSystem.getSuffix(url);
        urls.add(".jar".equals(suffix) || ".zip".equals(suffix) ? URLFactory.newJarURL(url, null) : url);
      }
    }
    return urls.toArray(new URL[urls.size()]);
  }
}
