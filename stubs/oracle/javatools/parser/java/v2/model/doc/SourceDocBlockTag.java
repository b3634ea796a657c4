/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a block tag, such as @param, of a doc comment.
 */
package oracle.javatools.parser.java.v2.model.doc;

public interface SourceDocBlockTag extends SourceDocTag {
}
