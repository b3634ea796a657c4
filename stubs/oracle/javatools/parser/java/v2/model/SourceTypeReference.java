/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a type as written in source.
 */
package oracle.javatools.parser.java.v2.model;

import oracle.javatools.parser.java.v2.CallerContext;

public interface SourceTypeReference extends SourceHasName {
  void setContext(CallerContext context);

  /** @return the type the name resolves to from its context, or null. */
  JavaType getResolvedType();
}
