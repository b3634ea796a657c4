/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * an if statement.
 */
package oracle.javatools.parser.java.v2.model.statement;

public interface SourceIfStatement extends SourceStatement {
}
