/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * the parameter of a catch clause.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceCatchParameter extends SourceLocalVariable {
}
