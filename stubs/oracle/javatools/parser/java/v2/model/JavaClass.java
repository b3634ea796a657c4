/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model): a class, interface, primitive or array type.
 * Members that this library does not read answer empty.
 */
package oracle.javatools.parser.java.v2.model;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;

public interface JavaClass extends JavaType {
  default String getUnqualifiedName() { return getName(); }
  /**
   * Every class answers the default package here, while the library's model gives the class's real
   * package name.
   */
  default String getPackageName() { return ""; }
  default JavaPackage getPackage() { return null; }
  default JavaClass getClosestClass() { return this; }
  default JavaClass getTypeErasure() { return this; }
  default CompiledTmpVariable getThisValue() { return null; }
  default String getDescriptor() { return null; }
  default String getTypeSignature() { return null; }
  default String getSignature() { return null; }
  default boolean isInterface() { return false; }
  default boolean isEnum() { return false; }
  default boolean isAnnotation() { return false; }
  default boolean isAnonymousClass() { return false; }
  default JavaType getSuperclass() { return null; }
  default UnresolvedType getUnresolvedSuperclass() { return null; }
  default Collection<JavaType> getInterfaces() { return Collections.emptyList(); }
  default Collection<UnresolvedType> getUnresolvedInterfaces() { return Collections.emptyList(); }
  default Set<JavaType> getHierarchy() { return Collections.emptySet(); }
  default boolean isAssignableFrom(JavaType subject) { return subject == this; }
  default boolean isSubtypeOf(JavaType supertype) { return supertype == this; }
  default Collection<JavaField> getDeclaredFields() { return Collections.emptyList(); }
  default JavaField getDeclaredField(String name) { return null; }
  default Collection<JavaMethod> getDeclaredConstructors() { return Collections.emptyList(); }
  default JavaMethod getDeclaredConstructor(JavaType[] parameters) { return null; }
  default Collection<JavaMethod> getDeclaredMethods() { return Collections.emptyList(); }
  default Collection<JavaMethod> getDeclaredMethods(String name) { return Collections.emptyList(); }
  default JavaMethod getDeclaredMethod(String name, JavaType[] parameters) { return null; }
  /**
   * Empty for every class in this stub; in the library's Java model it returns the member classes,
   * so getDeclaredClass and getClass here never find one.
   */
  default Collection<JavaClass> getDeclaredClasses() { return Collections.emptyList(); }
  default Collection<JavaClass> getDeclaredAnonymousClasses() { return Collections.emptyList(); }
  default Collection<JavaClass> getDeclaredLocalClasses() { return Collections.emptyList(); }
  default JavaMethod getClinitMethod() { return null; }
  default Collection<JavaField> getFields() { return getDeclaredFields(); }
  default JavaField getField(String name) { return getDeclaredField(name); }
  default Collection<JavaMethod> getMethods() { return getDeclaredMethods(); }
  default Collection<JavaMethod> getMethods(String name) { return getDeclaredMethods(name); }
  default JavaMethod getMethod(String name, JavaType[] parameters) { return getDeclaredMethod(name, parameters); }
  default Collection<JavaClass> getClasses() { return getDeclaredClasses(); }
  default URL getURL() { return null; }
  default int getModifiers() { return 0; }
  default boolean isPublic() { return (getModifiers() & 0x1) != 0; }
  default boolean isPrivate() { return (getModifiers() & 0x2) != 0; }
  default boolean isProtected() { return (getModifiers() & 0x4) != 0; }
  default boolean isStatic() { return (getModifiers() & 0x8) != 0; }
  default boolean isFinal() { return (getModifiers() & 0x10) != 0; }
  default boolean isAbstract() { return (getModifiers() & 0x400) != 0; }
  default boolean isPackagePrivate() { return (getModifiers() & 0x7) == 0; }
  default boolean isSynthetic() { return false; }
  default boolean isHidden() { return false; }
  default boolean isDeprecated() { return false; }
  default String printCompiledInfo() { return toString(); }
  default Collection<JavaAnnotation> getDeclaredAnnotations() { return Collections.emptyList(); }
  default Collection<JavaAnnotation> getAnnotations() { return getDeclaredAnnotations(); }
  default List<JavaAnnotation> getTypeAnnotations() { return Collections.emptyList(); }
  default boolean hasTypeParameters() { return false; }
  default Collection<JavaTypeVariable> getTypeParameters() { return Collections.emptyList(); }
  default JavaTypeVariable getTypeParameter(String name) { return null; }

  /** @return the nested class of that name. */
  default JavaClass getDeclaredClass(String name) {
    for (JavaClass nested : getDeclaredClasses()) {
      if (name.equals(nested.getName()))
        return nested;
    }
    return null;
  }

  default JavaClass getClass(String name) {
    return getDeclaredClass(name);
  }

  @Override
  default SourceClass getSourceElement() {
    return null;
  }
}
