/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * an element with a name.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceHasName extends SourceElement {
  String getName();
}
