/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a catch clause.
 */
package oracle.javatools.parser.java.v2.model.statement;

public interface SourceCatchClause extends SourceStatement {
}
