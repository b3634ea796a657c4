package oracle.jdeveloper.java;

import java.net.URL;

/**
 * Locates resources, such as class files, by their path names.
 */
public interface JavaResourceLocator {
  URL getResourceURL(String resourceName);
}
