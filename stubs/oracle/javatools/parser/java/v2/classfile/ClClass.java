/*
 * Stand-in for the Java tools' oracle.javatools.parser.java.v2.classfile.ClClass:
 * the model of a class read from a class file. Nested classes are reached through
 * getInnerClassByVMName, the source element through getSourceClass.
 */
package oracle.javatools.parser.java.v2.classfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;

public class ClClass implements JavaClass {
  private final ClassFile _classFile;
  private final JavaProvider _provider;

  public ClClass(ClassFile classFile, JavaProvider provider) {
    _classFile = classFile;
    _provider = provider;
  }

  public JavaProvider getProvider() {
    return _provider;
  }

  /** @return the nested class of that VM name, or null; found by the subclass. */
  protected JavaClass getInnerClassByVMName(String fqVMName) {
    return null;
  }

  /** @return the source of this class, found by the subclass from the class file's SourceFile hint. */
  protected SourceClass getSourceClass(String sourceFileHint) {
    return null;
  }

  private Object[] getInnerClassEntry(String vmName) {
    for (Object[] entry : _classFile._innerClasses) {
      if (vmName.equals(entry[0]) && entry[1] != null && entry[2] != null)
        return entry;
    }
    return null;
  }

  private String getRawName(String vmName) {
    Object[] entry = getInnerClassEntry(vmName);
    if (entry != null)
      return getRawName((String)entry[1]) + "." + entry[2];
    return vmName.replace('/', '.');
  }

  public String getName() {
    String rawName = getRawName();
    return rawName.substring(rawName.lastIndexOf('.') + 1);
  }

  public String getRawName() {
    return getRawName(_classFile._name);
  }

  public String getQualifiedName() {
    return getRawName();
  }

  public String getVMName() {
    return _classFile._name;
  }

  public String getPackageName() {
    String vmName = getVMName();
    int slash = vmName.lastIndexOf('/');
    return slash < 0 ? "" : vmName.substring(0, slash).replace('/', '.');
  }

  public int getModifiers() {
    Object[] entry = getInnerClassEntry(getVMName());
    return (entry != null ? (Integer)entry[3] : _classFile._access) & 0xffff;
  }

  public boolean isInterface() {
    return (_classFile._access & 0x200) != 0;
  }

  public boolean isAnnotation() {
    return (_classFile._access & 0x2000) != 0;
  }

  public boolean isEnum() {
    return (_classFile._access & 0x4000) != 0;
  }

  public JavaType getSuperclass() {
    return _classFile._superName == null ? null : _provider.getClassByVMName(_classFile._superName);
  }

  public Collection<JavaType> getInterfaces() {
    List<JavaType> interfaces = new ArrayList<JavaType>();
    for (String name : _classFile._interfaces) {
      JavaClass javaClass = _provider.getClassByVMName(name);
      if (javaClass != null)
        interfaces.add(javaClass);
    }
    return interfaces;
  }

  public Collection<JavaClass> getDeclaredClasses() {
    List<JavaClass> classes = new ArrayList<JavaClass>();
    for (Object[] entry : _classFile._innerClasses) {
      if (getVMName().equals(entry[1])) {
        JavaClass inner = getInnerClassByVMName((String)entry[0]);
        if (inner != null)
          classes.add(inner);
      }
    }
    return classes;
  }

  public Collection<JavaAnnotation> getDeclaredAnnotations() {
    List<JavaAnnotation> annotations = new ArrayList<JavaAnnotation>();
    for (String descriptor : _classFile._annotations) {
      final String text = "@" + descriptor.substring(1, descriptor.length() - 1).replace('/', '.').replace('$', '.');
      annotations.add(new JavaAnnotation() {
        public String toString() {
          return text;
        }
      });
    }
    return annotations;
  }

  public SourceClass getSourceElement() {
    return getSourceClass(_classFile._sourceFile);
  }

  public String toString() {
    return getQualifiedName();
  }
}
