/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): a method.
 */
package oracle.javatools.parser.java.v2.model;

public interface JavaMethod extends JavaElement {
}
