/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a list of expressions.
 */
package oracle.javatools.parser.java.v2.model.expression;

public interface SourceListExpression extends SourceExpression {
}
