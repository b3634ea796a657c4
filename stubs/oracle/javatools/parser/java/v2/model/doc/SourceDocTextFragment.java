/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * text in a doc comment.
 */
package oracle.javatools.parser.java.v2.model.doc;

import oracle.javatools.parser.java.v2.model.SourceElement;

public interface SourceDocTextFragment extends SourceElement {
}
