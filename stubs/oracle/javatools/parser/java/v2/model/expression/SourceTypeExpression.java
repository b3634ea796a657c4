/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a type used as an expression operand.
 */
package oracle.javatools.parser.java.v2.model.expression;

import oracle.javatools.parser.java.v2.model.SourceTypeReference;

public interface SourceTypeExpression extends SourceExpression {
  SourceTypeReference getSourceType();
}
