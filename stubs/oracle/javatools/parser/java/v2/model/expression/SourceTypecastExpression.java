/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a type cast.
 */
package oracle.javatools.parser.java.v2.model.expression;

public interface SourceTypecastExpression extends SourceExpression {
  boolean isIntersectionTypecast();

  /** @return the type: a SourceTypeExpression or SourceIntersectionTypeExpression. */
  SourceExpression getFirstOperand();

  SourceExpression getSecondOperand();
}
