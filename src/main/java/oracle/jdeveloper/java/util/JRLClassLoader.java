/*
 * Loads classes and resources through a JavaResourceLocator instead of a class path. Class names
 * become resource names, the bytes at the found URL are read and defined, and resource look-ups
 * answer the locator's single URL at most.
 */
package oracle.jdeveloper.java.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import oracle.ide.net.URLFileSystem;
import oracle.jdeveloper.java.JavaResourceLocator;

/**
 * A class loader that finds classes and resources through a JavaResourceLocator.
 */
public class JRLClassLoader extends ClassLoader {
  private final JavaResourceLocator _locator;

  public JRLClassLoader(ClassLoader parent, JavaResourceLocator locator) {
    super(parent);
    _locator = locator;
  }

  public JRLClassLoader(JavaResourceLocator locator) {
    // ClassLoader's no-argument constructor makes the system class loader the parent, so classes
    // it can load win over the locator's.
    _locator = locator;
  }

  protected Class<?> findClass(String name) throws ClassNotFoundException {
    // "a.b.C" becomes "a/b/C.class" and nested "a.b.C$D" becomes "a/b/C$D.class".
    URL url = _locator.getResourceURL(name.replace('.', '/') + ".class");
    if (url == null)
      throw new ClassNotFoundException(name);
    try (InputStream in = URLFileSystem.openInputStream(url)) {
      byte[] bytes = in.readAllBytes();
      return defineClass(name, bytes, 0, bytes.length);
    }
    catch (IOException e) {
      // A read failure is reported as ClassNotFoundException with the IOException kept as its
      // cause.
      throw new ClassNotFoundException(name, e);
    }
  }

  protected URL findResource(String name) {
    return _locator.getResourceURL(name);
  }

  protected Enumeration<URL> findResources(String name) {
    URL url = findResource(name);
    // At most one element, since the locator gives one URL per name.
    return url == null ? Collections.<URL>emptyEnumeration() : Collections.enumeration(Collections.singleton(url));
  }
}
