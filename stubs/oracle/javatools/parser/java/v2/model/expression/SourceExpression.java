/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * an expression.
 */
package oracle.javatools.parser.java.v2.model.expression;

import oracle.javatools.parser.java.v2.model.SourceElement;

public interface SourceExpression extends SourceElement {
  SourceExpression[] EMPTY_ARRAY = new SourceExpression[0];
}
