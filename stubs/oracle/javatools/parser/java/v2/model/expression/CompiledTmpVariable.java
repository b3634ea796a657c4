/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): a compiler temporary.
 */
package oracle.javatools.parser.java.v2.model.expression;

import oracle.javatools.parser.java.v2.model.JavaElement;

public interface CompiledTmpVariable extends JavaElement {
}
