/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a blank line.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceLexicalBlankline extends SourceBlockElement {
}
