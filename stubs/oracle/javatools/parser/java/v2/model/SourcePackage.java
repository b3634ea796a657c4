/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * the package declaration of a source file.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.List;

public interface SourcePackage extends SourceHasName {
  List<? extends JavaAnnotation> getSourceAnnotations();
}
