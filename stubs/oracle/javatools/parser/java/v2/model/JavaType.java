/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): a type.
 * Raw and qualified names join nested classes with '.', VM names use '/' and '$'.
 */
package oracle.javatools.parser.java.v2.model;

public interface JavaType extends JavaElement {
  String getName();

  String getQualifiedName();

  String getRawName();

  String getVMName();

  /** @return a text that names this type and no other. */
  default String getUniqueIdentifier() {
    return getQualifiedName();
  }

  default boolean isPrimitive() {
    return false;
  }

  default boolean isArray() {
    return false;
  }

  default JavaType getComponentType() {
    return null;
  }

  default int getArrayDimensions() {
    return 0;
  }
}
