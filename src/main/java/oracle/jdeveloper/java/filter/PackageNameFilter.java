package oracle.jdeveloper.java.filter;

/**
 * Accepts or rejects package names while a locator lists packages.
 */
public interface PackageNameFilter {
  boolean acceptPackageName(String packageName);

  void setMatchName(String matchName);
}
