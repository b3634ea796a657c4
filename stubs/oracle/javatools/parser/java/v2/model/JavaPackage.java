/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): a package.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

public interface JavaPackage extends JavaElement {
  String getQualifiedName();

  Collection<JavaClass> getDeclaredClasses();

  Collection<JavaPackage> getPackages();

  JavaPackage getOwningPackage();

  JavaPackage getPackage(String name);

  boolean exists();

  Collection<JavaAnnotation> getDeclaredAnnotations();
}
