/*
 * Stand-in for the IDE platform's oracle.ide.net.JarIndexEntry: one entry of an archive.
 */
package oracle.ide.net;

public final class JarIndexEntry {
  private final String _name;
  private final long _size;

  JarIndexEntry(String name, long size) {
    _name = name;
    _size = size;
  }

  public String getName() {
    return _name;
  }

  public long getSize() {
    return _size;
  }
}
