/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a declaration of local variables.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceLocalVariableDeclaration extends SourceVariableDeclaration, SourceBlockElement {
}
