package oracle.jdeveloper.java.locator;

import java.util.Arrays;
import java.util.Collection;

/**
 * The classes and sub-packages of one package in a locator's index.
 */
class PackageEntry {
  private static final String[] NONE = new String[0];

  final String _packageName;
  private String[] _classes = NONE;
  private final String[] _subPackageNames;

  PackageEntry(String packageName, Collection<String> classNames, Collection<String> subPackageNames) {
    _packageName = packageName;
    _subPackageNames = subPackageNames == null ? NONE : subPackageNames.toArray(NONE);
    setClasses(classNames == null ? null : classNames.toArray(NONE), true);
  }

  /**
   * @param classes the class names, null for none.
   * @param sort whether the names still need sorting.
   */
  void setClasses(String[] classes, boolean sort) {
    if (classes == null)
      classes = NONE;
    else if (sort)
      Arrays.sort(classes);
    _classes = classes;
  }

  String[] getClasses() {
    return _classes;
  }

  void getClasses(Collection<String> out) {
    out.addAll(Arrays.asList(_classes));
  }

  void getTopLevelClasses(Collection<String> out) {
    for (String className : _classes) {
      if (className.indexOf('$') < 0)
        out.add(className);
    }
  }

  void getSubpackageNames(Collection<String> out) {
    out.addAll(Arrays.asList(_subPackageNames));
  }

  boolean containsClass(String className) {
    return Arrays.binarySearch(_classes, className) >= 0;
  }
}
