/*
 * Stand-in for the IDE platform's oracle.ide.net.JarIndex: the entries of a
 * .jar, .zip or .jmod archive, read once and read again when the archive changes.
 */
package oracle.ide.net;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class JarIndex {
  private static final Map<String, JarIndex> INSTANCES = new HashMap<String, JarIndex>();

  /** Visits the entries of an archive while it answers true. */
  public interface Visitor {
    boolean visit(JarIndexEntry entry);
  }

  private final long _timestamp;
  private final long _length;
  private final List<JarIndexEntry> _entries = new ArrayList<JarIndexEntry>();
  /** Entry names, folders ending in '/' included, to entries (null for folders). */
  private final TreeMap<String, JarIndexEntry> _names = new TreeMap<String, JarIndexEntry>();

  private JarIndex(URL archive) {
    _timestamp = URLFileSystem.lastModified(archive);
    _length = URLFileSystem.getLength(archive);
    try (ZipFile zip = new ZipFile(URLFileSystemHelper.toFile(archive))) {
      for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
        ZipEntry zipEntry = e.nextElement();
        String name = zipEntry.getName();
        JarIndexEntry entry = new JarIndexEntry(name, Math.max(zipEntry.getSize(), 0));
        if (!zipEntry.isDirectory())
          _entries.add(entry);
        _names.put(name, zipEntry.isDirectory() ? null : entry);
        for (int slash = name.indexOf('/'); slash >= 0 && slash < name.length() - 1; slash = name.indexOf('/', slash + 1))
          _names.putIfAbsent(name.substring(0, slash + 1), null);
      }
    }
    catch (IOException e) {
      // An unreadable archive has no entries.
    }
  }

  public static JarIndex getInstance(URL url) {
    return getInstance(url, false);
  }

  /**
   * @param url the archive URL, or a jar: URL into it.
   * @param assumeUnchanged whether a known index is taken without checking
   * that the archive is unchanged.
   */
  public static JarIndex getInstance(URL url, boolean assumeUnchanged) {
    URL archive = JarUtil.isJarURL(url) ? JarUtil.getJarFileURL(url) : url;
    synchronized (INSTANCES) {
      JarIndex index = INSTANCES.get(archive.toString());
      if (index == null || (!assumeUnchanged && (index._timestamp != URLFileSystem.lastModified(archive)
                                                 || index._length != URLFileSystem.getLength(archive)))) {
        index = new JarIndex(archive);
        INSTANCES.put(archive.toString(), index);
      }
      return index;
    }
  }

  public long getTimestamp() {
    return _timestamp;
  }

  public String[] getEntries() {
    String[] names = new String[_entries.size()];
    for (int i = 0; i < names.length; i++)
      names[i] = _entries.get(i).getName();
    return names;
  }

  public boolean exists(String entryName) {
    return _names.containsKey(entryName) || _names.containsKey(entryName + "/");
  }

  public void visit(Visitor visitor) {
    for (JarIndexEntry entry : _entries) {
      if (!visitor.visit(entry))
        return;
    }
  }

  JarIndexEntry getEntry(String entryName) {
    return _names.get(entryName);
  }

  boolean isDirectory(String entryName) {
    return _names.containsKey(entryName.endsWith("/") ? entryName : entryName + "/");
  }

  /** @return the names of the entries directly below a folder entry. */
  List<String> getChildren(String dirName) {
    String prefix = dirName == null || dirName.isEmpty() || dirName.endsWith("/") ? (dirName == null ? "" : dirName)
                                                                                  : dirName + "/";
    List<String> children = new ArrayList<String>();
    for (String name : _names.tailMap(prefix, false).keySet()) {
      if (!name.startsWith(prefix))
        break;
      int slash = name.indexOf('/', prefix.length());
      if (slash < 0 || slash == name.length() - 1)
        children.add(name);
    }
    return children;
  }
}
