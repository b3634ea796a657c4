package oracle.jdeveloper.java.classpath;

/**
 * Options for visiting the tree of locators behind a class path.
 */
public enum ClasspathTreeVisitOptions {
  INCLUDE_SOURCE
}
