package oracle.jdeveloper.java.filter;

/**
 * Accepts or rejects class names while a locator lists classes.
 */
public interface ClassNameFilter {
  boolean acceptClassName(String className, String packageName);

  void setMatchName(String matchName);
}
