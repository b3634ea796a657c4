/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a switch statement.
 */
package oracle.javatools.parser.java.v2.model.statement;

public interface SourceSwitchStatement extends SourceStatement {
}
