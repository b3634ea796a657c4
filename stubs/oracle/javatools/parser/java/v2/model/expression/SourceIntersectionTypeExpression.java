/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * an intersection of types, as in (A & B) x.
 */
package oracle.javatools.parser.java.v2.model.expression;

import java.util.List;

public interface SourceIntersectionTypeExpression extends SourceExpression {
  List<SourceExpression> getOperands();
}
