/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a statement.
 */
package oracle.javatools.parser.java.v2.model.statement;

import oracle.javatools.parser.java.v2.model.SourceBlockElement;

public interface SourceStatement extends SourceBlockElement {
}
