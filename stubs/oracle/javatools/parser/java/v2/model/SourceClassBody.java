/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * the body of a class.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceClassBody extends SourceElement {
}
