/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a variable.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceVariable extends SourceHasName {
}
