package oracle.jdeveloper.java;

import oracle.jdeveloper.java.locator.ClassLocatorFactory;

/**
 * Entry point to the Java model services; hands out the shared
 * ClassLocatorFactory.
 */
public class JavaModelFactory {
  private static final JavaModelFactory INSTANCE = new JavaModelFactory();

  private final ClassLocatorFactory _locatorFactory = new ClassLocatorFactory();

  public static JavaModelFactory getInstance() {
    return INSTANCE;
  }

  public ClassLocatorFactory getLocatorFactory() {
    return _locatorFactory;
  }
}
