/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a throw statement.
 */
package oracle.javatools.parser.java.v2.model.statement;

public interface SourceThrowStatement extends SourceStatement {
}
