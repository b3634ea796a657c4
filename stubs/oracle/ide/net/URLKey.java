/*
 * Stand-in for the IDE platform's oracle.ide.net.URLKey: a map key for a URL,
 * equal when the URLs' texts are.
 */
package oracle.ide.net;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public final class URLKey {
  private final URL _url;
  private final String _text;

  private URLKey(URL url) {
    _url = url;
    _text = url.toString();
  }

  public static URLKey getInstance(URL url) {
    return new URLKey(url);
  }

  public URLKey intern() {
    return new URLKey(URLFactory.intern(_url));
  }

  public URL toURL() {
    return _url;
  }

  public static Collection<URLKey> asURLKeys(URL[] urls) {
    Collection<URLKey> keys = new ArrayList<URLKey>(urls.length);
    for (URL url : urls)
      keys.add(getInstance(url));
    return keys;
  }

  public boolean equals(Object o) {
    return o instanceof URLKey && ((URLKey)o)._text.equals(_text);
  }

  public int hashCode() {
    return _text.hashCode();
  }

  public String toString() {
    return _text;
  }
}
