/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a declaration of variables.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceVariableDeclaration extends SourceElement {
}
