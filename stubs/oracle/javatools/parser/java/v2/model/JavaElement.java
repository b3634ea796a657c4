/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): an element of the model.
 */
package oracle.javatools.parser.java.v2.model;

public interface JavaElement {
  default int getElementKind() {
    return 0;
  }

  default JavaFile getFile() {
    return null;
  }

  default JavaElement getOwner() {
    return null;
  }

  default boolean isSourceElement() {
    return false;
  }

  default JavaElement getSourceElement() {
    return null;
  }
}
