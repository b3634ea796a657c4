/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * the name of a doc tag.
 */
package oracle.javatools.parser.java.v2.model.doc;

import oracle.javatools.parser.java.v2.model.SourceElement;

public interface SourceDocTagName extends SourceElement {
}
