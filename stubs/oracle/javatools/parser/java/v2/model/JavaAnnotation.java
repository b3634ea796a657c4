/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): an annotation; its text is "@" and the type name.
 */
package oracle.javatools.parser.java.v2.model;

public interface JavaAnnotation extends JavaElement {
}
