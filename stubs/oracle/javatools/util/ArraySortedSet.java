/*
 * Stand-in for the Java tools' oracle.javatools.util.ArraySortedSet: a sorted set.
 */
package oracle.javatools.util;

import java.util.TreeSet;

public class ArraySortedSet<E> extends TreeSet<E> {
  public ArraySortedSet() {
  }

  public ArraySortedSet(int initialCapacity) {
  }
}
