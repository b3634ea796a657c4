/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a try statement.
 */
package oracle.javatools.parser.java.v2.model.statement;

import java.util.List;

public interface SourceTryStatement extends SourceStatement {
  List<SourceCatchClause> getCatchClauses();

  SourceFinallyClause getFinallyClause();
}
