/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * the description of a doc comment or tag.
 */
package oracle.javatools.parser.java.v2.model.doc;

import oracle.javatools.parser.java.v2.model.SourceElement;

public interface SourceDocDescription extends SourceElement {
}
