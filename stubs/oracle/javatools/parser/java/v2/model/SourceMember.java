/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a member of a class.
 */
package oracle.javatools.parser.java.v2.model;

import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;

public interface SourceMember extends SourceElement {
  void setModifiers(int modifiers);

  void setDocComment(SourceDocComment comment);
}
