/*
 * Stand-in for the IDE platform's oracle.ide.net.URLFileSystemHelper: the
 * per-protocol worker of URLFileSystem. This base does the real work on
 * file: and jar: URLs; a subclass registered for another protocol does it there.
 */
package oracle.ide.net;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.swing.Icon;

public class URLFileSystemHelper {
  public boolean exists(URL url) {
    if (JarUtil.isJarURL(url)) {
      String entry = JarUtil.getJarEntry(url);
      URL archive = JarUtil.getJarFileURL(url);
      if (!exists(archive))
        return false;
      return entry == null || entry.isEmpty() || JarIndex.getInstance(archive).exists(entry);
    }
    return toFile(url).exists();
  }

  public boolean canCreate(URL url) {
    return !JarUtil.isJarURL(url) && !exists(url);
  }

  public boolean canDelete(URL url) {
    return canWrite(url);
  }

  public boolean canRead(URL url) {
    return exists(url);
  }

  public boolean canWrite(URL url) {
    return !JarUtil.isJarURL(url) && toFile(url).canWrite();
  }

  public Reader createReader(URL url, String encoding) throws IOException {
    return new InputStreamReader(openInputStream(url), encoding);
  }

  public String getFileName(URL url) {
    String path = url.getPath();
    if (path.endsWith("!/"))
      path = path.substring(0, path.length() - 2);
    if (path.endsWith("/"))
      path = path.substring(0, path.length() - 1);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public long getLength(URL url) {
    if (JarUtil.isJarURL(url)) {
      JarIndexEntry entry = JarIndex.getInstance(url).getEntry(JarUtil.getJarEntry(url));
      return entry != null ? entry.getSize() : 0;
    }
    return toFile(url).length();
  }

  public long lastModified(URL url) {
    if (JarUtil.isJarURL(url))
      url = JarUtil.getJarFileURL(url);
    return toFile(url).lastModified();
  }

  public URL getParent(URL url) {
    String path = url.getFile();
    int end = path.endsWith("/") ? path.length() - 1 : path.length();
    int slash = path.lastIndexOf('/', end - 1);
    return slash < 0 ? null : URLFactory.newURL(url.getProtocol(), path.substring(0, slash + 1));
  }

  public InputStream openInputStream(URL url) throws IOException {
    if (JarUtil.isJarURL(url)) {
      String entryName = JarUtil.getJarEntry(url);
      try (ZipFile zip = new ZipFile(toFile(JarUtil.getJarFileURL(url)))) {
        ZipEntry entry = entryName == null ? null : zip.getEntry(entryName);
        if (entry == null || entry.isDirectory())
          throw new FileNotFoundException(url.toString());
        try (InputStream in = zip.getInputStream(entry)) {
          return new ByteArrayInputStream(in.readAllBytes());
        }
      }
    }
    return new FileInputStream(toFile(url));
  }

  public OutputStream openOutputStream(URL url) throws IOException {
    if (JarUtil.isJarURL(url))
      throw new UnknownServiceException(url.toString());
    File file = toFile(url);
    file.getParentFile().mkdirs();
    return new FileOutputStream(file);
  }

  public boolean isBaseURLFor(URL baseURL, URL aURL) {
    return isDirectory(baseURL) && aURL.toString().startsWith(baseURL.toString());
  }

  public URL canonicalize(URL url) {
    return url;
  }

  public Icon getDefaultIcon(URL url) {
    return null;
  }

  public boolean isDirectory(URL url) {
    if (JarUtil.isJarURL(url)) {
      String entry = JarUtil.getJarEntry(url);
      return entry == null || entry.isEmpty() || JarIndex.getInstance(url).isDirectory(entry);
    }
    return toFile(url).isDirectory();
  }

  public boolean isDirectoryPath(URL url) {
    return url.getPath().endsWith("/");
  }

  public boolean isLocal(URL url) {
    return true;
  }

  /**
   * @return the children of a folder, by name, or an empty array when the
   * URL is no folder.
   */
  public URL[] list(URL url) {
    List<URL> children = new ArrayList<URL>();
    if (JarUtil.isJarURL(url)) {
      URL archive = JarUtil.getJarFileURL(url);
      String entry = JarUtil.getJarEntry(url);
      if (exists(archive)) {
        for (String child : JarIndex.getInstance(archive).getChildren(entry))
          children.add(URLFactory.newJarURL(archive, child));
      }
    }
    else {
      String[] names = toFile(url).list();
      if (names != null) {
        Arrays.sort(names);
        for (String name : names) {
          children.add(new File(toFile(url), name).isDirectory() ? URLFactory.newDirURL(url, name)
                                                                   : URLFactory.newURL(url, name));
        }
      }
    }
    return children.toArray(new URL[children.size()]);
  }

  public String toRelativeSpec(URL url, URL base) {
    String spec = url.toString();
    String baseSpec = base.toString();
    return spec.startsWith(baseSpec) ? spec.substring(baseSpec.length()) : spec;
  }

  public URL getBaseParent(URL url, String relativeSpec) {
    return isDirectory(url) ? url : getParent(url);
  }

  public boolean equals(URL url1, URL url2) {
    return url1 == url2 || (url1 != null && url2 != null && url1.toString().equals(url2.toString()));
  }

  static File toFile(URL url) {
    try {
      return new File(url.toURI());
    }
    catch (URISyntaxException | IllegalArgumentException e) {
      return new File(url.getPath());
    }
  }
}
