/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): a type as written.
 */
package oracle.javatools.parser.java.v2.model;

public interface UnresolvedType extends JavaElement {
}
