/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a comment.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceLexicalComment extends SourceBlockElement {
}
