/*
 * Stand-in for the IDE platform's oracle.ide.net.URLPath: an ordered path of URLs.
 */
package oracle.ide.net;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class URLPath {
  private final List<URL> _entries = new ArrayList<URL>();

  public URLPath() {
  }

  public URLPath(URL url) {
    add(url);
  }

  public void add(URL url) {
    _entries.add(url);
  }

  public URL[] getEntries() {
    return _entries.toArray(new URL[_entries.size()]);
  }
}
