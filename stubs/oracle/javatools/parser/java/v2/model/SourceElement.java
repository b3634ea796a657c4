/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * an element of a source file; its children are live lists that change the file.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.List;

public interface SourceElement extends JavaElement {
  List<SourceElement> getChildren();

  int getSymbolKind();

  SourceFile getOwningSourceFile();

  /** Adds this element at the end of the parent's children. */
  void addSelf(SourceElement parent);

  /** Adds this element beside the sibling. */
  void addSelf(SourceElement sibling, boolean doBefore);

  void addSelfBefore(SourceElement sibling);

  void addSelfAfter(SourceElement sibling);

  void removeSelf();

  /** @return a copy of this element that belongs to the file. */
  SourceElement cloneSelf(SourceFile file);
}
