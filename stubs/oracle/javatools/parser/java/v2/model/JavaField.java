/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): a field.
 */
package oracle.javatools.parser.java.v2.model;

public interface JavaField extends JavaElement {
}
