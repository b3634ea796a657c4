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
import oracle.javatools.parser.java.v2.model.SourceClass;

public class ClClass implements JavaClass {
  private final ClassFile _classFile;

  /** @param provider the provider of the classes this one names; the subclass finds them. */
  public ClClass(ClassFile classFile, JavaProvider provider) {
    _classFile = classFile;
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
