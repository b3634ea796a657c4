/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a block of code.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.List;

public interface SourceBlock extends SourceElement {
  List<SourceElement> getCodeElements();
}
