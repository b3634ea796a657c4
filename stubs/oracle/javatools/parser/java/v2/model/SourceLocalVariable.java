/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a local variable or parameter.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceLocalVariable extends SourceVariable {
}
