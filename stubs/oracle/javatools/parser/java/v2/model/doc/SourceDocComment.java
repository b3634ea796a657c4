/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a doc comment.
 */
package oracle.javatools.parser.java.v2.model.doc;

import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;

public interface SourceDocComment extends SourceElement {
  List<SourceDocBlockTag> getBlockTags();
}
