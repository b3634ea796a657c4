/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a method or constructor declared in source.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.List;

public interface SourceMethod extends SourceMember, SourceHasBlock, SourceHasName {
  List<SourceTypeReference> getSourceExceptions();

  List<SourceLocalVariable> getSourceParameters();
}
