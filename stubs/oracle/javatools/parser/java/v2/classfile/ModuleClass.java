/*
 * Stand-in for the Java tools' oracle.javatools.parser.java.v2.classfile.ModuleClass:
 * the model of a module-info class file.
 */
package oracle.javatools.parser.java.v2.classfile;

import oracle.javatools.parser.java.v2.JavaProvider;

public class ModuleClass extends ClClass {
  private final String _moduleName;

  public ModuleClass(ClassFile classFile, JavaProvider provider) {
    super(classFile, provider);
    _moduleName = classFile.getModuleName();
  }

  public String toString() {
    return "module " + _moduleName;
  }
}
