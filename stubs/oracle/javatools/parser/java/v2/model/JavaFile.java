/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): a class or source file.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

public interface JavaFile extends JavaElement {
  JavaClass getPrimaryClass();

  Collection<JavaClass> getClasses();
}
