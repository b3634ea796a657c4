/*
 * Stand-in for the Java tools' class file reader,
 * oracle.javatools.parser.java.v2.classfile.ClassFile, reading with ASM.
 */
package oracle.javatools.parser.java.v2.classfile;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ModuleVisitor;
import org.objectweb.asm.Opcodes;

public class ClassFile {
  String _name;
  int _access;
  String _sourceFile;
  String _moduleName;
  /** The InnerClasses entries: name, outer name, inner name. */
  final List<Object[]> _innerClasses = new ArrayList<Object[]>();
  /** The descriptors of the class's annotations. */
  final List<String> _annotations = new ArrayList<String>();

  public ClassFile(byte[] bytes) {
    new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
      public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        _name = name;
        _access = access;
      }

      public void visitSource(String source, String debug) {
        _sourceFile = source;
      }

      public ModuleVisitor visitModule(String name, int access, String version) {
        _moduleName = name;
        return null;
      }

      public void visitInnerClass(String name, String outerName, String innerName, int access) {
        _innerClasses.add(new Object[] { name, outerName, innerName });
      }

      public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        _annotations.add(descriptor);
        return null;
      }
    }, ClassReader.SKIP_CODE);
  }

  public boolean isModule() {
    return (_access & Opcodes.ACC_MODULE) != 0;
  }

  /** @return the module a module-info class declares, or null. */
  public String getModuleName() {
    return _moduleName;
  }
}
