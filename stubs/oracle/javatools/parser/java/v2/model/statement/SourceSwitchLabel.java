/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a case or default label.
 */
package oracle.javatools.parser.java.v2.model.statement;

public interface SourceSwitchLabel extends SourceStatement {
}
