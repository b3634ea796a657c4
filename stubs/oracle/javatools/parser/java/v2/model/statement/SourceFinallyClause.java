/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a finally clause.
 */
package oracle.javatools.parser.java.v2.model.statement;

public interface SourceFinallyClause extends SourceStatement {
  SourceStatement getPrimaryClause();
}
