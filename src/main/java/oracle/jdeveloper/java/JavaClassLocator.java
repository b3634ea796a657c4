package oracle.jdeveloper.java;

import java.net.URL;
import java.util.Collection;

/**
 * Locates the class and source files of classes by their fully qualified
 * names.
 */
public interface JavaClassLocator {
  URL getURL(String fqClassName);

  URL getClassURL(String fqClassName);

  URL getSourceURL(String fqClassName);

  Collection<String> getClassesInPackage(String packageName);

  Collection<String> getPackages(String packagePrefix);
}
