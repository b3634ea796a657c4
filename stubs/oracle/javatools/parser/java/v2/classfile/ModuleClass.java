/*
 * Stand-in for the Java tools' oracle.javatools.parser.java.v2.classfile.ModuleClass:
 * the model of a module-info class file.
 */
package oracle.javatools.parser.java.v2.classfile;

import oracle.javatools.parser.java.v2.JavaProvider;

public class ModuleClass extends ClClass {
  public ModuleClass(ClassFile classFile, JavaProvider provider) {
    super(classFile, provider);
  }
}
