package oracle.jdeveloper.java;

import java.net.URL;

/**
 * A JavaClassLocator whose look-ups can be interrupted.
 */
public interface JavaClassLocator2 extends JavaClassLocator {
  URL getURLInterruptibly(String fqClassName) throws InterruptedException;
}
