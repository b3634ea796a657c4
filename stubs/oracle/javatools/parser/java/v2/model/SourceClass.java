/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a class declared in source.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.List;

import oracle.javatools.parser.java.v2.JdkVersion;

public interface SourceClass extends JavaClass, SourceMember, SourceHasName {
  boolean isClass();

  JdkVersion getJdkVersion();

  void setSourceSuperclass(SourceTypeReference superclass);

  List<SourceTypeReference> getSourceInterfaces();

  List<SourceMember> getSourceMembers();

  List<SourceMethod> getSourceMethods();

  List<SourceFieldDeclaration> getSourceFieldDeclarations();

  List<SourceClassInitializer> getSourceInitializers();

  /** @return the constructor whose parameter types match; a simple name matches the qualified name that ends with it. */
  SourceMethod getSourceConstructor(JavaType[] parameterTypes);

  SourceMethod getSourceMethod(String name, JavaType[] parameterTypes);
}
